/*
 * Builds the About screen: initView wires the contact, social and legal buttons to
 * UrlActionHandler, fills in the version and device text, and schedules the header animation.
 * Every phone number, address and link is read through Translations.translateResource with a key
 * and a fallback string resource. The terms and cookies links are resolved once during setup, and
 * their buttons are hidden when blank, while the other values are resolved on each click. The
 * privacy button opens the application's privacy settings through an ActivityResultLauncher, and
 * the result goes back to CPHAirportApplication. After layout, animateHeader ties the header
 * image, toolbar background and separator to the scroll view's position.
 */
package dk.elvotec.cphairport.app.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import app.fragment.AboutView;
import app.fragment.FragmentCallback;

import animation.HeaderAnimator;

import butterknife.BindDimen;
import butterknife.BindView;

import ui.MultiplePermissionsContract;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.CPHAirportApplication;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;

import java.util.Map;

import ui.gesture.DebouncedClickListener;

import app.idp.UrlActionHandler;

import app.translations.Translations;

import melderel.ViewUtils;

import timber.log.Timber;

public class AboutFragment extends BaseFragment<FragmentCallback> implements AboutView {

	@BindView(R.id.about_button_phone) Button mBtnPhone;
	@BindView(R.id.about_button_email) Button mBtnEmail;
	@BindView(R.id.about_button_terms) Button mBtnTerms;
	@BindView(R.id.about_button_privacy) Button mBtnPrivacy;
    @BindView(R.id.about_button_cookies) Button mBtnCookies;
	@BindView(R.id.about_social_facebook) ImageButton mBtnSocialFacebook;
	@BindView(R.id.about_social_twitter) ImageButton mBtnSocialTwitter;
	@BindView(R.id.about_social_instagram) ImageButton mBtnSocialInstagram;
	@BindView(R.id.about_social_youtube) ImageButton mBtnSocialYoutube;
	@BindView(R.id.about_novasa_logo) ImageButton mBtnNovasa;
	@BindView(R.id.about_app_version) TextView mTVAppVersion;
	@BindView(R.id.about_device_info) TextView mTVDeviceInfo;

    @BindView(R.id.scroll_view) ListeningScrollView mScrollView;
    @BindView(R.id.scroll_view_background) View mScrollViewBackground;
    @BindView(R.id.about_header_image) ImageView mIVHeaderImage;
    @BindView(R.id.about_header_overlay) View mHeaderOverlay;
    @BindView(R.id.list_header_separator) View mHeaderSeparator;
    @BindView(R.id.toolbar_background) View mToolbarBackground;

    /**
     * Toolbar height in pixels; animateHeader subtracts it from the header image height.
     */
    @BindDimen(R.dimen.default_toolbar_height) int mToolbarHeight;

	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_about;
	}

	/**
	 * Receives the inflated view and its context. The lint suppression covers the String.format
	 * calls below, which format the %d numbers with the default locale.
	 */
	@Override
	@SuppressLint("DefaultLocale")
	protected void initView(final View view, final Context context, Bundle savedInstanceState, Bundle arguments) {
		// Each of these click handlers looks its value up at click time, so translations that load
		// after setup are used without rebuilding the view.
		mBtnPhone.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				UrlActionHandler.getInstance().dialNumber(context, Translations.getInstance().translateResource(R.string.about_support_phone_number_key, R.string.about_support_phone_number));
			}
		});

		mBtnEmail.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// Sending an email takes two lookups: the recipient address and the chooser text
				// passed along with it.
				final String emailAddress = Translations.getInstance().translateResource(R.string.about_support_email_address_key, R.string.about_support_email_address);
				final String chooserText = Translations.getInstance().translateResource(R.string.facility_details_send_email_key, R.string.facility_details_send_email);
				UrlActionHandler.getInstance().sendEmail(context, emailAddress, chooserText);
			}
		});

		mBtnSocialFacebook.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				final String facebookUrl = Translations.getInstance().translateResource(R.string.about_facebook_url_key, R.string.about_facebook_url);
				UrlActionHandler.getInstance().openUrl(context, facebookUrl);
			}
		});

		mBtnSocialTwitter.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				final String twitterUrl = Translations.getInstance().translateResource(R.string.about_twitter_url_key, R.string.about_twitter_url);
				UrlActionHandler.getInstance().openUrl(context, twitterUrl);
			}
		});

		mBtnSocialInstagram.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				final String instagramUrl = Translations.getInstance().translateResource(R.string.about_instagram_url_key, R.string.about_instagram_url);
				UrlActionHandler.getInstance().openUrl(context, instagramUrl);
			}
		});

		mBtnSocialYoutube.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				final String youtubeUrl = Translations.getInstance().translateResource(R.string.about_youtube_url_key, R.string.about_youtube_url);
				UrlActionHandler.getInstance().openUrl(context, youtubeUrl);
			}
		});

		mBtnNovasa.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				final String novasaUrl = Translations.getInstance().translateResource(R.string.about_novasa_url_key, R.string.about_novasa_url);
				UrlActionHandler.getInstance().openUrl(context, novasaUrl);
			}
		});

        // Terms
        final String termsUrl = Translations.getInstance().translateResource(R.string.about_terms_url_key, R.string.about_terms_url);
        // trim() makes a whitespace-only URL count as empty, which hides the button. This URL is
        // fixed at setup time, unlike the click-time lookups above.
        if (!TextUtils.isEmpty(termsUrl.trim())) {
            mBtnTerms.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    UrlActionHandler.getInstance().openUrl(context, termsUrl);
                }
            });
        } else {
            mBtnTerms.setVisibility(View.GONE);
        }

        // Cookies
        final String cookiesUrl = Translations.getInstance().translateResource(R.string.about_cookies_url_key, R.string.about_cookies_url);
        // Cookies follow the same rule as terms: a blank translated URL sets the button to GONE,
        // so it takes no space.
        if (!TextUtils.isEmpty(cookiesUrl.trim())) {
            mBtnCookies.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    UrlActionHandler.getInstance().openUrl(context, cookiesUrl);
                }
            });
        } else {
            mBtnCookies.setVisibility(View.GONE);
        }

        // Register result launcher for privacy
        final ActivityResultLauncher resultLauncher = registerForActivityResult(
                new MultiplePermissionsContract(getActivity().getApplication()),
                map -> handlePermissionResult(map)
        );

        // Privacy button
		mBtnPrivacy.setOnClickListener(
		        view1 -> launchPrivacyRequest(resultLauncher, view1)
        );

		// Set app version & device info
        try {
            // Looks up the app's own package with no flags. The version text is versionName, then
            // versionCode in parentheses, then the package name on a second line.
            final PackageManager manager = context.getPackageManager();
            final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            mTVAppVersion.setText(String.format("%s (%d)\n%s", info.versionName, info.versionCode, context.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the error is only logged, and the version view keeps whatever
            // text the layout gave it.
            Timber.e(e);
        }
        // Device text: manufacturer and model, then the Android release string and the numeric API
        // level on a second line.
        mTVDeviceInfo.setText(String.format("%s %s\nAndroid version: %s (API %d)", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT));

        // Animate header once the layout is ready
        ViewUtils.runAfterLayout(view, this::animateHeader);
	}

    /**
     * Hands the map produced by MultiplePermissionsContract to the application, which handles the
     * privacy result.
     */
    private void handlePermissionResult(Map result) {
        ((CPHAirportApplication)getActivity().getApplication()).onPrivacyResult(result);
    }

    /**
     * The application's privacy handler opens its settings with the launcher registered in
     * initView, and the result returns through handlePermissionResult.
     */
    private void launchPrivacyRequest(ActivityResultLauncher resultLauncher, View view) {
        ((CPHAirportApplication)getActivity().getApplication()).getPrivacyHandler().openPrivacySettings(resultLauncher);
    }

    /**
     * Runs after layout because getHeight() returns 0 until the image has been measured.
     */
    private void animateHeader() {
	    // The deferred call can arrive after the view is gone, so it returns early when no view
	    // exists.
	    if (!isViewCreated()) return;

	    final HeaderAnimator animator = new HeaderAnimator(mScrollView);
	    final int imageHeight = mIVHeaderImage.getHeight();
	    // Scroll offset where the image's bottom meets the toolbar: for example, a 600 px image
	    // under a 168 px toolbar gives 432.
	    final int startTransition = imageHeight - mToolbarHeight;
	    final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
	    // The scroll background and separator are configured to end at imageHeight, and the
	    // toolbar background to end at startTransition.
	    animator
                .animate(mScrollViewBackground)
                .endAt(imageHeight)
                .translate();
	    animator
                .animate(mHeaderSeparator)
                .endAt(imageHeight)
                .translate();
	    animator
                .animate(mToolbarBackground)
                .endAt(startTransition)
                .translate();
        // In the 600 px example, the toolbar background fades in between offsets 300 and 432, and
        // the header image fades out over the same span below.
        animator.animate(mToolbarBackground)
                .startAt(imageHeight * 0.5f)
                .endAt(startTransition)
                .fadeIn(1f)
                .interpolator(interpolator);

        // Translate image
        animator
                .animate(mIVHeaderImage)
                .endAt(imageHeight)
                .translate()
                .parallax(0.5f);
        animator
                .animate(mIVHeaderImage)
                .startAt(imageHeight * 0.5f)
                .endAt(startTransition)
                .fadeOut(1f)
                .interpolator(interpolator);

        // The threshold is half of startTransition, which is 216 in the example.
        animator.setThreshold(startTransition / 2f);
    }

	@Override
	protected void onBackRequested() {
		// Closing is left to the host callback; nothing happens when none is attached.
		if (listener != null) listener.onClose();
	}

    @Override
    public CPHAnalytics.Screen getScreen() {
        return CPHAnalytics.Screen.ABOUT;
    }

}
