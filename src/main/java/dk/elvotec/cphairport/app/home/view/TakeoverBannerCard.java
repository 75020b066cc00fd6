/*
 * Dismissible banner card whose content holds a link and an image URL separated by '|'. bind
 * stores both, records an impression and tries to load the image, but the image only loads once
 * onPostInit has fixed its size and layout has caught up. A URL that is already loaded is not
 * requested again. Tapping the card opens the link and records a click, while the close button
 * plays the dismiss animation and then hard-dismisses the bound HomeCard.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.model.home.HomeCard;

import app.idp.UrlActionHandler;

import melderel.ViewUtils;

public class TakeoverBannerCard extends BaseHomeCard {

    @BindView(R.id.imageView)
    ImageView mImageView;
    @BindView(R.id.close_btn)
    ImageView mBtnClose;

    private String link;
    private String imageUrl;
    /**
     * The URL last handed to Picasso; it is compared with imageUrl so that binding the same
     * content again skips the reload.
     */
    private String loadedImageUrl;
    /**
     * Stays -1 until onPostInit sets the size, and loadImage returns early while either dimension
     * is not positive.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    private HomeCard card;


    public TakeoverBannerCard(Context context) {
        super(context);
    }

    private void onCloseClicked(View view) {
        animateDismiss();
    }

    private void animateDismiss() {
        TakeoverBannerCard instance = this;
        dismissAnimated(() -> instance.hardDismissCard());
    }

    /**
     * bind must have run first, because card is null until then.
     */
    private void hardDismissCard() {
        card.hardDismiss();
    }

    private void loadImage() {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }

        if (TextUtils.equals(loadedImageUrl, imageUrl)) {
            return;
        }

        Picasso.get().load(imageUrl)
                .resize(imageWidth, imageHeight)
                .centerCrop()
                .into(mImageView);

        loadedImageUrl = imageUrl;
    }

    private void trackEvent(CPHAnalytics.Action action) {
        CPHAnalytics.getInstance().post(AnalyticsEvents.appEvent(CPHAnalytics.Subject.CAMPAIGN, action)
                .setPlacement(AnalyticsEvents.placement(CPHAnalytics.PlacementType.HOME,
                        CPHAnalytics.Origin.TAKEOVER_BANNER,
                        link)));
    }

    @Override
    protected int getLayout() {
        return R.layout.card_takeover_banner;
    }

    @Override
    protected void onInit(Context context) {
        TakeoverBannerCard instance = this;
        mBtnClose.setOnClickListener(view -> instance.onCloseClicked(view));
    }

    @Override
    protected void onPostInit(Context context) {
        if (mImageView != null) {
            imageWidth = getWidth();
            // Height is the width divided by 0.63, so a width of 630 gives a height of 1000 and
            // the image is taller than it is wide.
            imageHeight = (int) ((float) imageWidth / 0.63F);
            mImageView.setLayoutParams(new ConstraintLayout.LayoutParams(imageWidth, imageHeight));
            // Loading waits until the image view reports exactly the new size, so Picasso resizes
            // to the final dimensions; a bind that ran earlier gets its image loaded here.
            ViewUtils.waitForLayout(mImageView, new ViewUtils.AnimationCallback<ImageView>() {
                @Override
                public boolean isSizeMatched(ImageView view) {
                    return mImageView.getWidth() == imageWidth
                            && mImageView.getHeight() == imageHeight;
                }

                @Override
                public void onSizeMatched(ImageView view) {
                    loadImage();
                }
            });
        }
    }

    @Override
    protected boolean shouldAddPadding() {
        return false;
    }

    @Override
    public void bind(HomeCard card) {
        this.card = card;
        // Content must contain at least one '|', or content[1] throws; any parts after the second
        // are ignored.
        String[] content = card.getContent().split("\\|");

        link = content[0];
        imageUrl = content[1];

        loadImage();
        trackEvent(CPHAnalytics.Action.IMPRESSION);
    }

    @Override
    protected void onDepressClick() {
        UrlActionHandler.getInstance().openUrl(getContext(), link);
        trackEvent(CPHAnalytics.Action.CLICK);
    }
}
