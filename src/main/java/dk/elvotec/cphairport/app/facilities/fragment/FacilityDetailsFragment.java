/*
 * Shows one airport merchant, whose number arrives in the fragment arguments. initView subscribes
 * to MerchantRepository, picks the matching merchant and hands it to bindMerchant, which fills in
 * the views, sets the colours and wires the contact buttons. The fields imageLoaded and merchant
 * are shared between the Glide callbacks, analytics and the transition code. Once the layout is
 * measured, HeaderAnimator ties the header views to the scroll position. A separate transition
 * grows a rounded copy of a caller-supplied bitmap from an on-screen square up to the header
 * image; a ValueAnimator drives it frame by frame and TransitionListener finishes it.
 */
package dk.elvotec.cphairport.app.facilities.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.idp.RatingActionTracker;
import app.idp.UrlActionHandler;

import melderel.ViewUtils;

import butterknife.BindDimen;
import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.widget.RCImageView;
import dk.elvotec.cphairport.model.merchants.CPHMerchants;
import dk.elvotec.cphairport.model.merchants.Merchant;
import dk.elvotec.cphairport.util.MathUtils;

import kotlin.Unit;

import java.util.Locale;

import com.bumptech.glide.load.DataSource;

import app.merchants.MerchantRepository;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import app.translations.Translations;

import ui.DrawableSpan;
import animation.HeaderAnimator;
import com.jakewharton.rxbinding3.view.RxView;

/**
 * Facility details show fragment
 */
public class FacilityDetailsFragment extends BaseFragment<BaseFragment.FragmentListener>
{
    /**
     * Toolbar height in pixels; applyScrollEffects subtracts it from the banner height to get the
     * scroll distance over which the header collapses.
     */
    @BindDimen(R.dimen.default_toolbar_height)
    int mToolbarHeight;

    @BindView(R.id.facility_details_header_image)
    ImageView mIVHeaderImage;

    @BindView(R.id.facility_details_header_logo)
    ImageView mIVHeaderLogo;

    @BindView(R.id.toolbar_background)
    View mToolbarBackground;

    @BindView(R.id.scroll_view)
    ListeningScrollView mScrollView;

    @BindView(R.id.scroll_view_background)
    View mScrollViewBackground;

    @BindView(R.id.list_header_separator)
    View mHeaderSeparator;

    @BindView(R.id.facility_details_content_view)
    ConstraintLayout mContentView;

    @BindView(R.id.facility_details_title)
    TextView mTVTitle;

    @BindView(R.id.facility_details_button_order)
    Button mBtnOrder;

    @BindView(R.id.facility_details_description)
    TextView mTVDescription;

    @BindView(R.id.facility_details_button_map)
    Button mBtnMap;

    @BindView(R.id.facility_details_button_phone)
    Button mBtnPhone;

    @BindView(R.id.facility_details_button_email)
    Button mBtnEmail;

    @BindView(R.id.facility_details_button_website)
    Button mBtnWebsite;

    @BindView(R.id.facility_details_button_menu)
    Button mBtnMenu;

    @BindView(R.id.facility_details_opening_hours_header)
    TextView mTVOpeningHoursHeader;

    @BindView(R.id.facility_details_opening_hours_left)
    TextView mTVOpeningHoursLeft;

    @BindView(R.id.facility_details_opening_hours_right)
    TextView mTVOpeningHoursRight;

    @BindView(R.id.facility_details_banner)
    CardView mCVBanner;

    @BindView(R.id.facility_details_banner_text)
    TextView mTVBanner;

    /**
     * Temporary rounded image used only while the enter or exit transition runs.
     * TransitionListener reads it, removes it from the layout and clears it when the animation
     * ends, which is why it is package-visible.
     */
    @Nullable
    RCImageView transitionImage;

    /**
     * Only one transition animator runs at a time; startTransition cancels the previous one before
     * creating a new animator.
     */
    @Nullable
    private ValueAnimator imageAnimator;

    /**
     * Becomes true once the banner has loaded or failed, or when there is no banner. While it is
     * false, prepareTransition copies the passed bitmap into the transition image.
     */
    private boolean imageLoaded = false;

    @Nullable
    private Merchant merchant;

    /**
     * Filled in by bindMerchant and read later, at click time, by openInCustomTab, so a custom tab
     * uses the colours from the most recent bind.
     */
    @ColorInt private int primaryColor   = 0;
    @ColorInt private int secondaryColor = 0;
    @ColorInt private int backgroundColor= 0;

    @Override
    protected int getLayoutRes()
    {
        return R.layout.fragment_facility_details;
    }

    @Override
    protected Object[] getAnalyticsArgs()
    {
        // Returns null until a merchant has been bound, so no page title is sent with the screen
        // event.
        return merchant != null ? new Object[]{ merchant.getPageTitle() } : null;
    }

    @Override
    public boolean isTransitionAnimated() { return false; }

    @Override
    protected boolean shouldTrackScreen()
    {
        // Screen tracking waits for the merchant; bindMerchant calls trackScreen itself if the
        // fragment is already resumed when the data arrives.
        return merchant != null;
    }

    /**
     * The Unit parameter lets this be used directly as an RxView click consumer; the click value
     * itself is ignored.
     */
    private static void openWebsite(@NonNull Context ctx, @NonNull String link, Unit evt) {
        UrlActionHandler.getInstance().openUrl(ctx, link);
    }

    private static Merchant findMerchant(int merchantNumber, CPHMerchants merchants) {
        return merchants.getMerchantByMerchantNumber(merchantNumber);
    }

    private static void showLoadError(FacilityDetailsFragment self, Throwable ex) {
        self.reportError(ex);
    }

    @Override
    protected void onLoadingHidden(boolean animated) {
        super.onLoadingHidden(animated);

        // The facility view event needs the merchant for its product data, so nothing is posted if
        // loading finishes before a merchant is bound.
        if (merchant != null) {
            CPHAnalytics.getInstance().post(
                AnalyticsEvents.facilitiesEvent(CPHAnalytics.Subject.FACILITY, CPHAnalytics.Action.VIEW)
                               .setProduct(AnalyticsEvents.merchantEvent(merchant)));
        }
    }

    @Override
    protected void initView(@NonNull View rootView, @NonNull Context ctx, @Nullable Bundle args, @Nullable Bundle savedInstanceState)
    {
        // isTransitionAnimated returns false here, so initView always shows the loading state; the
        // transition is started later from onEnterReady.
        if (isTransitionAnimated()) {
            prepareTransition((ViewGroup) rootView, args, false);
        } else {
            setLoading3(true);
        }

        if (args != null) {
            // The -1 default turns a missing argument into a negative number, so an absent
            // merchant number fails fast with the exception below.
            final int merchantNumber = args.getInt("arg_merchant-number", -1);
            if (merchantNumber < 0) {
                throw new IllegalStateException("Merchant number was not supplied!");
            }

            RatingActionTracker.trackStoreVisit(String.format(Locale.getDefault(), "%d", merchantNumber));

            // The subscription is held in disposables so it ends with the fragment. Every emission
            // from the repository is mapped to the merchant with this number and bound again;
            // errors go to reportError.
            disposables.add(
                MerchantRepository
                    .getInstance()
                    .observeMerchants()
                    .map(m -> findMerchant(merchantNumber, m))
                    .subscribe(m -> bindMerchant(m), ex -> showLoadError(this, ex)));
        }

        // Deferred until after layout because applyScrollEffects needs the measured height of the
        // header image.
        ViewUtils.afterLayout(rootView, this::applyScrollEffects);
    }

    private void applyScrollEffects() {
        // The layout callback can arrive after the view has been torn down, and the bound views
        // would then be unusable.
        if (!isViewCreated()) return;

        final HeaderAnimator animator = new HeaderAnimator(mScrollView);
        final int bannerHeight = mIVHeaderImage.getHeight();
        // Example: a banner 600 px tall with a 168 px toolbar gives animHeight 432, so the header
        // has collapsed to toolbar height after 432 px of scrolling.
        final int animHeight = bannerHeight - mToolbarHeight;
        final Interpolator defaultInterp = new AccelerateDecelerateInterpolator();

        animator
            .target(mScrollViewBackground).to(bannerHeight).translate();

        animator
            .target(mHeaderSeparator).to(bannerHeight).translate();

        animator
            .target(mToolbarBackground).to(animHeight).translate();

        // With the same numbers, the toolbar background fades in between 300 and 432 px of scroll,
        // while the header image and logo fade out over that range.
        animator
            .target(mToolbarBackground).from(bannerHeight * 0.5f).to(animHeight).fadeIn(1f).interpolator(defaultInterp);

        // The parallax factors differ (0.5 for the image, 0.7 for the logo), so the two move at
        // different speeds while the user scrolls.
        animator
            .target(mIVHeaderImage).to(animHeight).translate().parallax(0.5f);

        animator
            .target(mIVHeaderImage).from(bannerHeight * 0.5f).to(animHeight).fadeOut(1f).interpolator(defaultInterp);

        animator
            .target(mIVHeaderLogo).to(animHeight).translate().parallax(0.7f);

        animator
            .target(mIVHeaderLogo).from(bannerHeight * 0.5f).to(animHeight).fadeOut(1f).interpolator(defaultInterp);

        // Threshold of half the collapse distance, 216 px in the example above.
        animator.setThreshold(animHeight / 2f);
    }

    @Override
    protected void onEnterReady()
    {
        // Runs the same setup as an animated initView, but with reverse set, so the image travels
        // from the header back to the source square.
        prepareTransition((ViewGroup) view, getArguments(), true);
    }

    private void prepareTransition(@NonNull ViewGroup rootView, @Nullable Bundle args, boolean reverse)
    {
        final Context ctx = rootView.getContext();
        // Without arguments there is no start rectangle or bitmap to animate from.
        if (args == null || ctx == null) return;

        final int[] pos = new int[2];
        rootView.getLocationOnScreen(pos);

        // The start coordinates arrive in screen space; subtracting the root's screen position
        // makes them relative to the root, which is what setX and setY expect.
        final int   x0  = args.getInt("arg_image-x0", Integer.MIN_VALUE) - pos[0];
        final int   y0  = args.getInt("arg_image-y0", Integer.MIN_VALUE) - pos[1];
        final int   s0  = args.getInt("arg_image-s0", Integer.MIN_VALUE);
        // A radius of half the side turns the square start image into a circle, which
        // applyTransitionFrame then eases to square corners.
        final float r0  = s0 / 2f;
        final Bitmap bmp= args.getParcelable("arg_image-bmp");

        // The view is created and added once and then reused if the method runs again, as it does
        // on enter after initView.
        if (transitionImage == null) {
            transitionImage = new RCImageView(ctx);

            rootView.addView(transitionImage, new ConstraintLayout.LayoutParams(s0, s0));
        }

        if (!imageLoaded) {
            transitionImage.setImageBitmap(bmp);
        }

        // A fresh id is generated each time this method runs.
        final int id = ViewCompat.generateViewId();

        transitionImage.setId(id);
        transitionImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        transitionImage.setCornerRadius(r0);
        transitionImage.setX(x0);
        transitionImage.setY(y0);

        // The real header stays hidden during the transition and is shown again by
        // TransitionListener when a forward transition ends.
        mIVHeaderImage.setVisibility(View.INVISIBLE);

        // Waits for layout so that startTransition reads the final position and size of the header
        // image as its end rectangle.
        ViewUtils.afterLayout(rootView, () -> startTransition(reverse, s0, r0, x0, y0, rootView));
    }

    private void startTransition(final boolean reverse, final int start, final float startRadius, final int x0, final int y0, @NonNull ViewGroup root) {
        // Cancelling the running animator stops two animations from driving transitionImage at
        // once.
        final ValueAnimator last = imageAnimator;
        if (last != null) {
            last.cancel();
        }

        // The end rectangle is captured once, when the transition starts; later layout changes do
        // not move the target.
        final int x1 = (int) mIVHeaderImage.getX();
        final int y1 = (int) mIVHeaderImage.getY();

        final int w1 = mIVHeaderImage.getWidth();
        final int h1 = mIVHeaderImage.getHeight();

        imageAnimator = ValueAnimator.ofFloat(0f, 1f);
        imageAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        final long totalDuration = 1000L;

        imageAnimator.setDuration(totalDuration);

        // The per-frame work is in applyTransitionFrame; TransitionListener handles the start and
        // end events.
        imageAnimator.addUpdateListener(animation ->
                applyTransitionFrame(reverse, start, w1, h1, startRadius, x0, x1, y0, y1, animation));

        imageAnimator.addListener(new TransitionListener(this, reverse, root));
        imageAnimator.start();
    }

    private void applyTransitionFrame(boolean reverse, int start, int w1, int h1, float startRadius, int x0, int x1, int y0, int y1, ValueAnimator animation)
    {
        // Frames can still arrive after the view is destroyed; the bound views and layout are not
        // touched then.
        if (!isViewCreated()) return;

        float nf = animation.getAnimatedFraction();
        if (reverse) {
            // Reverse plays the same path backwards, from the header rectangle to the start
            // square.
            nf = 1f - nf;
        }

        final ViewGroup.LayoutParams lp = transitionImage.getLayoutParams();
        // Linear blend between start and end. Example: a 100 px start, a 1080 px header width and
        // a fraction of 0.5 give 590 px, and a start radius of 50 gives 25.
        lp.width = (int) MathUtils.lerp(nf, start, w1);
        lp.height= (int) MathUtils.lerp(nf, start, h1);

        transitionImage.setLayoutParams(lp);
        transitionImage.setCornerRadius(MathUtils.lerp(nf, startRadius, 0));
        transitionImage.setX(MathUtils.lerp(nf, x0, x1));
        transitionImage.setY(MathUtils.lerp(nf, y0, y1));
    }

    private void bindMerchant(@NonNull Merchant m)
    {
        // Stored before the view checks so that analytics can use the merchant even when the view
        // is already gone.
        merchant = m;

        if (isResumed()) {
            trackScreen();
        }

        final Context ctx = getContext();
        // Without a context or a view, only the merchant field and screen tracking are updated.
        if (ctx == null || !isViewCreated()) return;

        primaryColor = ContextCompat.getColor(ctx, R.color.cph_text_primary);
        secondaryColor = ContextCompat.getColor(ctx, R.color.cph_text_primary);
        backgroundColor = ContextCompat.getColor(ctx, R.color.background_default);

        final Uri banner = m.getImageUri();
        if (banner != null) {
            // Both Glide callbacks return false, so Glide still handles the result itself; a
            // failed load counts as finished so the loading state is not left showing.
            Glide.with(this).load(banner)
                    .listener(new RequestListener<Drawable>() {
                             @Override
                             public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                 imageLoaded = true;
                                 hideLoadingIfNeeded();

                                 return false;
                             }

                             @Override
                             public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                 imageLoaded = true;
                                 hideLoadingIfNeeded();

                                 return false;
                             }
                         }
                    ).into(mIVHeaderImage);
        } else {
            imageLoaded = true;
            hideLoadingIfNeeded();
        }
        mIVHeaderLogo.setVisibility(View.GONE );
        mTVTitle.setText(m.getPageTitle());

        final String grabLink = m.getGrabLink();
        if (!TextUtils.isEmpty(grabLink)) {
            // Each click subscription closes over the captured ctx and value and is held in
            // disposables; buttons without a value are removed with GONE.
            disposables.add(RxView.clicks(mBtnOrder).subscribe(e ->
                openInCustomTab(ctx, grabLink, e)));
        } else mBtnOrder.setVisibility(View.GONE);
        mTVDescription.setText(m.getDescriptionLong());
        mBtnMap.setVisibility(View.GONE);

        final String phone = m.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            mBtnPhone.setText(phone);
            disposables.add(RxView.clicks(mBtnPhone).subscribe(e -> callPhone(ctx, phone, e)));
        } else mBtnPhone.setVisibility(View.GONE);

        final String email = m.getEmailAddress();
        if (!TextUtils.isEmpty(email)) {
            disposables.add(RxView.clicks(mBtnEmail).subscribe(e -> sendEmail(ctx, email, e)));
        } else mBtnEmail.setVisibility(View.GONE);

        final String webLink = m.getWebSiteAddress();
        if (!TextUtils.isEmpty(webLink)) {
            disposables.add(RxView.clicks(mBtnWebsite).subscribe(e -> openWebsite(ctx, webLink, e)));
        } else mBtnWebsite.setVisibility(View.GONE);


        mBtnMenu.setVisibility(View.GONE);

        // The left column always shows the translated all-days label, and the right column shows
        // the merchant's opening hours text.
        mTVOpeningHoursLeft.setText(Translations.getInstance().translateResource(
                    R.string.facility_details_opening_hours_all_days_key,
                    R.string.facility_details_opening_hours_all_days));
        mTVOpeningHoursRight.setText(m.getOpeningHours());


        setLoadingProgressColor(primaryColor);
        mTVTitle.setTextColor(primaryColor);
        mBtnOrder.setTextColor(backgroundColor);
        // The pressed drawable is added before the empty state set because a StateListDrawable
        // uses the first matching state, and an empty set matches every state.
        final StateListDrawable orderButtonBg = new StateListDrawable();
        final Drawable defaultState = ContextCompat.getDrawable(ctx, R.drawable.rectangle_white_rounded_corners);
        final Drawable pressedState = ContextCompat.getDrawable(ctx, R.drawable.ripple_action_button_background_rounded);

        if (defaultState != null && pressedState != null){
            // mutate gives these drawables their own state, so the tint does not spread to other
            // users of the same resources.
            defaultState.mutate().setTint(primaryColor);
            pressedState.mutate().setTint(primaryColor);
            orderButtonBg.addState(new int[]{android.R.attr.state_pressed}, pressedState);
            orderButtonBg.addState(new int[]{}, defaultState);
        }
        final Drawable grabIcon = ContextCompat.getDrawable(ctx, R.drawable.dining_main_icon_grab_large);
        if (grabIcon != null){
            // The icon is 1.5 times the button text height and keeps its aspect ratio. Example: 40
            // px text gives 60 px; a 48 by 24 intrinsic icon has ratio 2 and ends up with 120 by
            // 60 bounds.
            final float textSize = 1.5F * mBtnOrder.getTextSize();
            int originalWidth = grabIcon.getIntrinsicWidth();
            int originalHeight = grabIcon.getIntrinsicHeight();
            float ratio = (float)originalWidth/originalHeight;
            int imgWidth = (int)(ratio * textSize);
            grabIcon.setBounds(0,0,imgWidth,(int)textSize);
            grabIcon.mutate().setTint(backgroundColor);

            mBtnOrder.setTransformationMethod(null); // NB: important to disable all caps.
            // Three spaces are appended and the span covers only the last one. For "Order" the
            // string is 8 characters and the icon replaces index 7 to 8, leaving two spaces as a
            // gap.
            final String withIcon =  String.format("%s   ", mBtnOrder.getText());
            final int iconStartIx = withIcon.length() - 1;
            final Spannable iconText = new SpannableString(withIcon);
            iconText.setSpan(new DrawableSpan(grabIcon), iconStartIx, withIcon.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mBtnOrder.setText(iconText);
        }
        mBtnOrder.setBackground(orderButtonBg);
        mTVOpeningHoursLeft.setTextColor(primaryColor);
        // Index 0 of the relative compound drawables is the start drawable, so each button layout
        // is expected to provide one.
        mBtnMap.getCompoundDrawablesRelative()[0].mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        mBtnPhone.getCompoundDrawablesRelative()[0].mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        mBtnEmail.getCompoundDrawablesRelative()[0].mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        mBtnWebsite.getCompoundDrawablesRelative()[0].mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        mBtnMenu.getCompoundDrawablesRelative()[0].mutate().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        mTVDescription.setTextColor(secondaryColor);
        mBtnMap.setTextColor(secondaryColor);
        mBtnPhone.setTextColor(secondaryColor);
        mBtnEmail.setTextColor(secondaryColor);
        mBtnWebsite.setTextColor(secondaryColor);
        mBtnMenu.setTextColor(secondaryColor);
        mTVOpeningHoursHeader.setTextColor(secondaryColor);
        mTVOpeningHoursRight.setTextColor(secondaryColor);

        setLoadingBackgroundColor(backgroundColor);
        mScrollViewBackground.setBackgroundColor(backgroundColor);

        // The ribbon appears only when both a colour and a text entry exist, and only the first
        // text entry is shown. INVISIBLE keeps the card's space in the layout.
        if (m.getRibbonColor().length > 0 && m.getRibbonText().length > 0){
            mTVBanner.setText(m.getRibbonText()[0].getValue());
            mCVBanner.setCardBackgroundColor(ContextCompat.getColor(getContext(), m.getRibbonColorCode()));
            mCVBanner.setVisibility(View.VISIBLE);
        }else{
             mCVBanner.setVisibility(View.INVISIBLE);
        }

    }

    private void openInCustomTab(@NonNull Context ctx, @NonNull String link, Unit evt) {
        // The tab's toolbar and navigation bar use the page background colour, with primaryColor
        // for the secondary toolbar and the divider.
        final CustomTabColorSchemeParams.Builder colorScheme =
                new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(backgroundColor)
                        .setNavigationBarColor(backgroundColor)
                        .setSecondaryToolbarColor(primaryColor)
                        .setNavigationBarDividerColor(primaryColor);

      final CustomTabsIntent.Builder cti = new CustomTabsIntent.Builder();
        cti.setDefaultColorSchemeParams(colorScheme.build());

        final CustomTabsIntent custTabs = cti.build();
        custTabs.launchUrl(ctx, Uri.parse(link));
    }

    private static void callPhone(@NonNull Context ctx, @NonNull String num, Unit evt) {
        UrlActionHandler.getInstance().dialNumber(ctx, num);

    }

    private static void sendEmail(@NonNull Context ctx, @NonNull String email, Unit evt) {
      // The email is handed over with a translated string from the send-email resource.
      UrlActionHandler.getInstance().sendEmail(ctx, email,
              Translations.getInstance().translateResource(R.string.facility_details_send_email_key, R.string.facility_details_send_email));
    }
}
