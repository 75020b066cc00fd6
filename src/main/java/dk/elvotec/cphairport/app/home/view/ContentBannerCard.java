/*
 * Expandable home card that shows a content banner billboard. bind parses the HomeCard's content
 * id and asks Billboard.getBillboard for it, with onBindData as the callback; onBindData fills the
 * image, title, body and call-to-action and records an impression. The image, the read-more button
 * and a press on the card all go through openContentBanner, which hands the billboard to
 * UrlActionHandler and records a click. The show-more button, chevron and expand view are handed
 * to the expandable base in onInit and getExpandView.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.widget.ExpandableCardWidget;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.model.main.Billboard;
import logging.Logger2;
import app.idp.UrlActionHandler;

import java.util.List;

public class ContentBannerCard extends ExpandableCardWidget<Billboard> implements HomeCardView {

    @BindView(R.id.content_banner_image)
    ImageView mImageView;

    @BindView(R.id.content_banner_title)
    TextView mTxtTitle;

    @BindView(R.id.content_banner_body)
    TextView mTxtBody;

    @BindView(R.id.content_banner_read_more_btn)
    Button mBtnReadMore;

    @BindView(R.id.content_banner_expand_view)
    LinearLayout mExpandView;

    @BindView(R.id.content_banner_show_more)
    Button mBtnShowMore;

    @BindView(R.id.content_banner_show_more_chevron)
    ImageView mIVExpandChevron;

    private Billboard billboard;

    public ContentBannerCard(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.card_content_banner;
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);

        // One listener serves both the image and the read-more button, so both open the banner.
        View.OnClickListener onClickListener = this::onContentClick;
        mImageView.setOnClickListener(onClickListener);
        mBtnReadMore.setOnClickListener(onClickListener);

        // Software rendering for the image on API 21
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        setShowMoreButton(mBtnShowMore);
        setChevron(mIVExpandChevron);
    }

    private void onContentClick(View v) {
        openContentBanner();
    }

    @Override
    protected void onDepressClick() {
        openContentBanner();
    }

    /**
     * billboard may still be null if no data has arrived; it is passed on as is, while the click
     * is tracked only for a non-null billboard.
     */
    private void openContentBanner() {
        UrlActionHandler.getInstance().handleBillboardClick(getContext(), billboard,
                CPHAnalytics.PlacementType.HOME, CPHAnalytics.Origin.CONTENT_BANNER);
        trackEvent(CPHAnalytics.Action.CLICK);
    }

    private void trackEvent(CPHAnalytics.Action action) {
        // Events carry the banner title in their placement; without a billboard nothing is posted.
        if (billboard != null) {
            CPHAnalytics.getInstance().post(
                    AnalyticsEvents.appEvent(CPHAnalytics.Subject.CAMPAIGN, action)
                            .setPlacement(AnalyticsEvents.placement(CPHAnalytics.PlacementType.HOME,
                                    CPHAnalytics.Origin.CONTENT_BANNER, billboard.getContentBannerTitle())));
        }
    }

    @Override
    protected void onBindData(Billboard data) {
        super.onBindData(data);
        if (data != null) {
            String url = data.getFormattedImageUrl(getContext());
            com.bumptech.glide.Glide
                    .with(this)
                    .load(url)
                    .into(mImageView);

            mTxtTitle.setText(data.getContentBannerTitle());
            mTxtBody.setText(data.getContentBannerText());
            mBtnReadMore.setText(data.getContentBannerCallToAction());
        }
        // Stored after the views are filled; an impression is recorded on each bind that delivers
        // a non-null billboard.
        this.billboard = data;
        trackEvent(CPHAnalytics.Action.IMPRESSION);
    }

    @Override
    protected boolean shouldAddPadding() {
        return false;
    }

    @Override
    public void bind(HomeCard data) {
        // -1 marks an unusable id: content id "42" loads billboard 42, while "abc" is logged and
        // nothing loads; an actual id of -1 is skipped too.
        int id = -1;
        try {
            id = Integer.parseInt(data.getContentId());
        } catch (NumberFormatException e) {
            Logger2.logError(e);
        }

        if (id != -1) {
            Billboard.getBillboard(id, this::onBindData);
        }
    }

    @Override
    public boolean canUpdateWithPayloads(HomeCard card, List payloads) {
        // Delegates the payload check to HomeCardUtils, passing this card.
        return HomeCardUtils.canUpdateWithPayloads(this, card, payloads);
    }

    @Override
    public void setHomeListener(HomeFragment.HomeView listener) {
        // Unused
    }

    @Override
    protected View getExpandView() {
        return mExpandView;
    }
}
