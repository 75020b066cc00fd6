/*
 * A card view that shows a highlight's title, text and a remote image, and passes taps on to the
 * URL action handler. The owner should call setListener and setImageSize before data is bound.
 * onBindData keeps the highlight for later taps and fills both text views. It starts a Picasso
 * load only when a positive size has been set. The listener hears when a load starts and whether
 * it succeeded, but if no size is set it gets onImageLoading with no onImageResult after it.
 */
package dk.elvotec.cphairport.app.advantage.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import app.idp.UrlActionHandler;
import com.squareup.picasso.Callback;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;
import dk.elvotec.cphairport.model.advantage.AdvantageHighlight;

import logging.Logger2;

public class AdvantageHighlightCard extends BaseCardWidget<AdvantageHighlight> {
    
    @BindView(R.id.advantage_item_image) ImageView mImageView;
    @BindView(R.id.advantage_item_title) TextView mTVTitle;
    @BindView(R.id.advantage_item_text) TextView mTVText;
    
    private Listener listener;
    /**
     * The last bound highlight, read by onDepressClick; null until onBindData runs.
     */
    private AdvantageHighlight highlight;
    
    /**
     * Both stay 0 until setImageSize is called, and a zero or negative value in either one stops
     * onBindData from loading the image.
     */
    private int imageWidth;
    private int imageHeight;
    
    public AdvantageHighlightCard(final Context context) {
        super(context);
    }
    
    
    public void setListener(final Listener listener) {
        this.listener = listener;
    }
    
    
    @Override
    protected int getLayout() {
        return R.layout.card_advantage_highlight;
    }
    
    
    @Override
    protected void onDepressClick() {
        // A tap does nothing before any data is bound or when the highlight's tab is null or
        // empty.
        if (highlight != null && ! TextUtils.isEmpty(highlight.getTab())) {
            UrlActionHandler.getInstance().handleHighlightClick(getContext(), highlight);
        }
    }
    
    
    @Override
    protected boolean shouldAddPadding() {
        return false;
    }
    
    
    @Override
    protected void onBindData(final AdvantageHighlight highlight) {
        this.highlight = highlight;
        
        String title = highlight.getTitle();
        
        // Null text becomes an empty string, so a reused card never keeps the previous highlight's
        // title or text.
        if (title != null) {
            mTVTitle.setText(title);
        } else {
            mTVTitle.setText("");
        }
        
        if (highlight.getText() != null) {
            mTVText.setText(highlight.getText());
        } else {
            mTVText.setText("");
        }
        
        final String image = highlight.getImage();
        if (! TextUtils.isEmpty(image)) {
            // The listener is told before the size check, so it hears of a load attempt even when
            // the early return below cancels it.
            Logger2.debug("Loading image (%s)...", image);
            if (listener != null) {
                listener.onImageLoading(this);
            }
            // the image is only loaded once a size has been set
            if ((imageWidth <= 0) || (imageHeight <= 0)) {
                return;
            }
            // resize plus centerCrop scales the image until it covers the whole box, then crops
            // the overflow around the centre; a 600x400 image in a 300x300 box scales by 0.75 to
            // 450x300, and the middle 300 pixels of width are kept.
            Picasso.get().load(image)
                    .resize(imageWidth, imageHeight)
                    .centerCrop()
                    .into(mImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Picasso calls back on success or failure, and each path reports its
                            // result to the listener if one is set.
                            Logger2.debug("Loaded image (%s)", image);
                            if (listener != null) {
                                listener.onImageResult(AdvantageHighlightCard.this, true);
                            }
                        }
                        
                        
                        @Override
                        public void onError(final Exception e) {
                            Logger2.warn("Failed to load image (%s) %s", image, e.getMessage());
                            if (listener != null) {
                                listener.onImageResult(AdvantageHighlightCard.this, false);
                            }
                        }
                    });
        }
    }
    
    
    /**
     * Sets the card's own layout size to the image size. It does not reload an image that is
     * already bound, so it must come before onBindData for the image to load at all.
     */
    public void setImageSize(final int width, final int height) {
        this.imageWidth = width;
        this.imageHeight = height;
        
        setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageHeight));
    }
    
    
    /**
     * Callbacks for the image load: onImageLoading when a load is requested, then onImageResult
     * with true on success or false on error.
     */
    public interface Listener {
        void onImageLoading(AdvantageHighlightCard card);
        
        
        void onImageResult(AdvantageHighlightCard card, boolean success);
    }
    
}
