/*
 * Base for home banner cards that show a background, icon, logo, text, a disclosure button and a
 * horizontally scrolling product strip. The constructor builds the whole card: it inflates the
 * layout into this frame, binds the views, wires the disclosure button to onDisclosureClick, lets
 * the subclass configure the product strip, and registers the card as its CardLayout's rotational
 * listener. Subclasses supply the strip height, the disclosure action and the strip setup. The
 * depress callbacks do nothing unless a subclass overrides them.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.HorizontalProductView;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.util.Refreshable;

import java.util.List;

import melderel.ViewUtils;

public abstract class ProductBannerCard extends FrameLayout
        implements HomeCardView, CardLayout.RotationalListener {

    @BindView(R.id.banner_card) protected CardLayout mCard;
    @BindView(R.id.banner_icon) protected ImageView mIVIcon;
    @BindView(R.id.banner_background) protected ImageView mIVBackground;
    @BindView(R.id.banner_logo) protected ImageView mIVLogo;
    @BindView(R.id.banner_text) protected TextView mTVText;
    @BindView(R.id.banner_button_disclosure) protected ImageButton mBtnDisclosure;

    @BindView(R.id.banner_product_view) protected HorizontalProductView mProductView;

    protected HomeFragment.HomeView homeListener;

    public ProductBannerCard(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.card_product_banner, this);

        // Binding runs for the runtime class, so a subclass's own bound fields are filled here
        // too, before configureProductView reads them.
        ButterKnife.bind(this, this);

        setClipChildren(false);

        mBtnDisclosure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisclosureClick();
            }
        });

        // This runs inside the constructor, before any subclass field initializers. A subclass
        // field assigned here must have no initializer, or it is reset afterwards.
        configureProductView(context, mProductView);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // This callback applies the strip height from getProductViewHeight. The cast requires the
        // strip's layout params to be FrameLayout.LayoutParams, and the null check skips the
        // update once mProductView has been cleared.
        ViewUtils.runOnLayout(mProductView, new Refreshable() {
            @Override
            public void refresh() {
                if (mProductView != null) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mProductView.getLayoutParams();
                    lp.height = getProductViewHeight();
                    mProductView.setLayoutParams(lp);
                }
            }
        });
        mProductView.attachSnapHelper();

        mCard.setRotationalListener(this);
    }

    @Override
    public boolean canUpdateWithPayloads(HomeCard card, List<Object> payloads) {
        return HomeCardUtils.canUpdateWithPayloads(this, card, payloads);
    }

    @Override
    public void bind(HomeCard card) {
        HomeCardUtils.bindDefault(this, card);
    }

    protected void setBackground(int resourceId) {
        mIVBackground.setImageResource(resourceId);
    }

    /**
     * The URL overloads load the image asynchronously with Glide into the same view, while the
     * resource overloads set it immediately.
     */
    protected void setBackground(String url) {
        Glide.with(this)
                .load(url)
                .into(mIVBackground);
    }

    protected void setIcon(int resourceId) {
        mIVIcon.setImageResource(resourceId);
    }

    protected void setIcon(String url) {
        Glide.with(this)
                .load(url)
                .into(mIVIcon);
    }

    protected void setLogo(int resourceId) {
        mIVLogo.setImageResource(resourceId);
    }

    protected void setLogo(String url) {
        Glide.with(this)
                .load(url)
                .into(mIVLogo);
    }

    protected void setText(CharSequence text) {
        mTVText.setText(text);
    }

    @Override
    public void setHomeListener(HomeFragment.HomeView listener) {
        this.homeListener = listener;
    }

    protected abstract void onDisclosureClick();

    protected abstract int getProductViewHeight();

    protected abstract void configureProductView(Context context, HorizontalProductView productView);

    /**
     * These are mCard's RotationalListener callbacks. They are empty here so a subclass can
     * override only the ones it needs.
     */
    @Override
    public void onCardDepressClick() {

    }

    @Override
    public void onCardDepressCancelled() {

    }

    @Override
    public void onCardDepressReset() {

    }
}
