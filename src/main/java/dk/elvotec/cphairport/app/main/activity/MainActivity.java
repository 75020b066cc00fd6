/*
 * Hosts the app's main screen: a drawer menu of eight sections, the fragment container that
 * switches between them, a cart floater, and a startup logo splash that animates into the home
 * screen. Drawer menu taps and callbacks from child fragments both land here, and each is turned
 * into a navigator call, a redirect to a web page or a dialog. Drawer slide offset and the
 * section-switch animators share menuRotationBase/animRotation and
 * menuTranslationBase/animTranslation, which applyContainerTransform sums into one 3D tilt and
 * shift of the container. The splash starts only after both onLogoReady and onHomeShown have run,
 * in either order. A blocking special warning (blockingWarningShown) locks the drawer and stops
 * navigation to any section except home.
 */
package dk.elvotec.cphairport.app.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.BindViews;

import com.oblanor.mopinionsdkweb.Oblanor;

import advantage.AdvantageMainFragment;
import state.ApplicationState;
import app.startup.AppConfig;
import app.connectivity.ConnectivityReceiver;
import app.idp.FlagStore;
import app.idp.GooglePlayUpdateManager;
import app.idp.OnboardingState;
import app.idp.RatingActionTracker;
import app.idp.UrlActionHandler;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.CPHAirportApplication;
import dk.elvotec.cphairport.app.base.activity.BaseFragmentActivity;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.common.fragment.ConnectionLostFragment;
import dk.elvotec.cphairport.app.common.widget.CartFloaterWidget;
import dk.elvotec.cphairport.app.common.widget.SlidingLayout;
import dk.elvotec.cphairport.app.facilities.fragment.DiningFrontFragment;
import dk.elvotec.cphairport.app.facilities.fragment.FacilityDetailsFragment;
import dk.elvotec.cphairport.app.flights.activity.FlightsListActivity;
import dk.elvotec.cphairport.app.flights.fragment.FlightsFutureFlightDateFragment;
import dk.elvotec.cphairport.app.flights.fragment.FlightsListFragment;
import dk.elvotec.cphairport.app.flights.fragment.FlightsRootFragment;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.home.fragment.ItineraryStepDetailsFragment;
import dk.elvotec.cphairport.app.main.fragment.AboutFragment;
import dk.elvotec.cphairport.app.main.widget.LogoView;
import dk.elvotec.cphairport.app.parking.fragment.ParkingFrontFragment;
import dk.elvotec.cphairport.app.parking.fragment.ParkingRootFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopCartFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopCategoryFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopDestinationPromptFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopDestinationsRootFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopOrdersFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopProductDeclarationFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopProductDetailsFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopRootFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopVariantListFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopVariantPickerFragment;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.flights.AdditionalInfo;
import dk.elvotec.cphairport.model.flights.Airport;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.flights.FlightType;
import dk.elvotec.cphairport.model.flights.FlightWithDetails;
import dk.elvotec.cphairport.model.main.SpecialWarning;
import dk.elvotec.cphairport.model.merchants.CPHMerchants;
import dk.elvotec.cphairport.model.merchants.Merchant;
import dk.elvotec.cphairport.model.shop.ShopItem;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.model.travelplanner.ItineraryItem;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.util.MathUtils;
import dk.elvotec.cphairport.util.SlidingMenuUtil;
import dk.elvotec.cphairport.app.base.activity.BaseFragmentActivity.SectionTransition;
import kotlin.Unit;
import app.flights.FlightRepository;
import app.fragment.AboutView;
import app.fragment.FragmentCallback;
import app.facilities.GuideFragment;
import model.itinerary.Itinerary;
import logging.Logger2;
import app.merchants.MerchantRepository;
import navigation.TransitionAnimations;
import app.parking2.ParkingBookingRepository;
import ui.MultiplePermissionsContract;
import app.picker.Checkable;
import app.picker.FragmentCallbacks;
import rx.RxTransformers;
import app.translations.Translations;

import java.util.Map;

/**
 * Listener for many singletons (translations, connectivity, URL actions, shop cart). onCreate
 * registers with each one and onDestroy unregisters from each one again.
 */
public class MainActivity extends BaseFragmentActivity implements FragmentCallback, HomeFragment.HomeView, FlightsListFragment.FlightSelectionListener, FlightsFutureFlightDateFragment.FlightDateCallback, ParkingFrontFragment.ParkingFrontPresenter, FragmentCallbacks, ShopOrdersFragment.Host, ShopCartFragment.CartHost, UrlActionHandler.UrlActionListener, LogoView.Callback, ConnectivityReceiver.ConnectivityListener, DrawerLayout.DrawerListener, Translations.TranslationListener, ShopCart.StateListener, ShopCart.ItemListener, SlidingLayout.VisibilityOverride {

	/**
	 * Width of the drawer menu in pixels. It sets how far the content shifts at full drawer slide
	 * and where the section-switch animation ends.
	 */
	@BindDimen(R.dimen.sliding_menu_width)
	int mSlidingMenuWidth;
	/**
	 * The order of this array defines the section indices used everywhere else: home 0, flights 1,
	 * parking 2, advantage 3, store guide 4, dining 5, shopping 6, info 7. sectionFragmentClass
	 * and handleSectionRedirect rely on this order.
	 */
	@BindViews({R.id.menu_item_home, R.id.menu_item_flights, R.id.menu_item_parking, R.id.menu_item_advantage, R.id.menu_item_storeguide, R.id.menu_item_dining, R.id.menu_item_shopping, R.id.menu_item_info_btn})
	View[] mDrawerMenuItems;

	@BindView(R.id.drawer_layout) DrawerLayout mDrawer;
	@BindView(R.id.drawer) RelativeLayout mDrawerLayout;
	@BindView(R.id.menu_items_container) LinearLayout mDrawerMenuItemsContainer;
	@BindView(R.id.container) FrameLayout mContainer;
	@BindView(R.id.cart_floater_shop) CartFloaterWidget mCartFloaterShop;
	@BindView(R.id.content_gradient) View mIVContentGradient;
	@BindView(R.id.text_view_sliding_menu_debug_toggle) Button mTVToggleTestServer;
	/**
	 * Full-screen splash overlay. It stays non-null until removeLogoLayout detaches it. While it
	 * exists, back presses are swallowed and the splash methods still act on it.
	 */
	@BindView(R.id.logo_layout) FrameLayout mLogoLayout;
	@BindView(R.id.logo_text) ImageView mLogoText;
	@BindView(R.id.logo_shape) LogoView mLogoShape;

	private SlidingMenuUtil slidingMenu;
	/**
	 * Screen-space centre of the home fragment's logo, recorded by onLogoTransition and used by
	 * onLogoReady to compute how far the splash logo must travel.
	 */
	private float logoCenterX, logoCenterY;
	/**
	 * Distance from the splash overlay's centre to the home logo's centre, applied with xBy/yBy in
	 * startLogoTransition.
	 */
	private float logoOffsetX, logoOffsetY;
	private float logoInverseScale;
	private float logoTextScale;
	private float logoShapeScale;
	/**
	 * Stops updateLogoScale from starting the move animation more than once, because the evaluator
	 * runs on every frame after the 0.7 threshold.
	 */
	private boolean logoAnimationStarted;
	private boolean blockingWarningShown = false;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Runnable parkingCompletedTask = this::trackParkingCompleted;
	/**
	 * Set by onBookingCreated for Danish-language users. It suppresses the rating review and makes
	 * the next attached section post parkingCompletedTask instead.
	 */
	private boolean reviewDeferred = false;
	private ActivityResultLauncher<Bundle> mapResultLauncher = null;
	/**
	 * Rotation and shift that come from the live drawer slide, kept apart from the animated part
	 * so the two can be summed.
	 */
	private float menuRotationBase = 0, menuTranslationBase = 0;
	private float animRotation = 0, animTranslation = 0;
	/**
	 * Flight to scroll to once home cards load. It is set by flight selection, booking and the 757
	 * result, and cleared only after a successful scroll.
	 */
	private String pendingFlightId = null;
	/**
	 * Both flags must be true before tryStartSplash runs the splash.
	 */
	private boolean logoReady = false, homeLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		initActivity(R.id.content_view);

		// Listen to clicks on menu items
		final View.OnClickListener menuClickListener = this::onMenuItemClicked;
		// The same listener serves every item. onMenuItemClicked finds the section by the item's
		// position in mDrawerMenuItems.
		for (View menuItem : mDrawerMenuItems) {
			menuItem.setOnClickListener(menuClickListener);
		}

		setupTestServerToggle();

		Translations.getInstance().addListener(this);
		ConnectivityReceiver.getInstance().addListener(this);
		UrlActionHandler.getInstance().addListener(this);

		// Swallows all touches on the splash overlay so the content underneath can't be tapped
		// during the splash.
		mLogoLayout.setOnTouchListener(MainActivity::consumeTouch);

		// Setup drawer
		mDrawer.setScrimColor(getResources().getColor(R.color.black_opacity_10));
		// Two drawer listeners are added: slidingMenu animates the menu items, and this activity
		// (added below) tilts and shifts the content.
		mDrawer.setFocusableInTouchMode(false);
		slidingMenu = new SlidingMenuUtil(mDrawerMenuItems, mSlidingMenuWidth);
		mDrawer.addDrawerListener(slidingMenu);
		// Starts with the gradient hidden, matching a closed drawer.
		updateContentGradient(0.0f);

		// Calculate point on screen for z transformation
		Display display = getWindowManager().getDefaultDisplay();
		Point screenCenterPoint = new Point();
		display.getSize(screenCenterPoint);
		float density = getResources().getDisplayMetrics().density;
		// A hardware layer and a large camera distance keep the rotationY tilt in
		// applyContainerTransform smooth and limit perspective distortion. Scaling the distance by
		// density keeps the look the same across screens.
		mContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mContainer.setCameraDistance(1900 * density);
		// The pivot sits a quarter of the way across the screen and halfway down, so the content
		// turns around a point on its left side as it slides right.
		mContainer.setPivotX(screenCenterPoint.x * 0.25f);
		mContainer.setPivotY(screenCenterPoint.y * 0.5f);
		mDrawer.addDrawerListener(this);

		updateNetworkStatus();

		mCartFloaterShop.setOnClickListener(this::openShopCart);
		mCartFloaterShop.setVisibilityOverride(this);
		// The floater shows the current cart quantity without animation and starts hidden.
		updateCartBadge(false);
		setCartFloaterVisible(false);
		ShopCart.getInstance().registerItemListener(this);
		ShopCart.getInstance().registerStateListener(this);
		// After every back-stack change the floater visibility is re-evaluated. allowVisibility
		// has the final say.
		getSupportFragmentManager().addOnBackStackChangedListener(() -> {
			// Update visibility of cart floater
			showCartFloater();
		});
		// Refresh events with status 2 reload the special warning (see onCartStatusChanged).
		disposables.add(ApplicationState.getInstance().getRefreshEvents().subscribe(this::onCartStatusChanged));
		loadSpecialWarning();

		// Check for notifications
		final Intent intent = getIntent();
		if (intent != null) {
			trackNotificationOpen(intent);
		}
		// Registered in onCreate, as activity result launchers must be registered before the
		// activity starts. The granted consent map goes to handleLinkParams.
		mapResultLauncher = registerForActivityResult(new MultiplePermissionsContract(getApplication()), this::handleLinkParams);
	}

	private static boolean consumeTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	protected void onDestroy() {
		Translations.getInstance().removeListener(this);
		UrlActionHandler.getInstance().removeListener(this);
		ConnectivityReceiver.getInstance().removeListener(this);
		ShopCart.getInstance().unregisterItemListener(this);
		ShopCart.getInstance().unregisterStateListener(this);
		super.onDestroy();
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// The tilt scales linearly with the slide. For example, slideOffset 0.5 gives 20 degrees
		// and a shift of half of mSlidingMenuWidth.
		menuRotationBase = 40f * slideOffset;
		menuTranslationBase = mSlidingMenuWidth * slideOffset;
		applyContainerTransform();
		updateContentGradient(slideOffset);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// onBack is called when the drawer has fully opened. The floater is then refreshed on both
		// open and close.
		onBack();
		setCartFloaterVisible(true);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		setCartFloaterVisible(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Update info is turned into a dialog by showVersionCheckDialog. Failures are dropped, so
		// a failed check shows nothing.
		disposables.add(GooglePlayUpdateManager.getInstance()
			.checkForUpdate(this)
			.subscribe(this::showVersionCheckDialog, MainActivity::ignoreFailure));
	}

	@Override
	protected void onSetupComplete() {
		// An empty back stack means a fresh start, with no restored fragments. A restored activity
		// skips the splash and drops the overlay at once.
		if (getBackStackDepth() == 0) {
			// Home is opened with its history cleared and section index 0, and the drawer
			// highlight is set to match.
			getNavigator().resetAll().forward(HomeFragment.class).clearHistory().putInt("arg-main_section", 0);
			slidingMenu.setSelectedIndex(0);
			// Show the onboarding video if needed
			if (OnboardingState.getInstance().isOnboardingOutdated()) {
				// During onboarding the splash is dropped. The consent registration waits until
				// the video returns with request code 771.
				removeLogoLayout();
				openOnboardingVideo();
			} else {
				// This activity becomes the LogoView callback, which drives onLogoTransition and
				// onLogoReady and so the splash.
				mLogoShape.setCallback(this);
				((CPHAirportApplication)getApplication()).getRegistrar().register(mapResultLauncher, MainActivity::logErrorReturnNullFromApp);
			}
		} else {
			removeLogoLayout();
		}
	}

	@Override
	protected boolean consumeBackPress() {
		// While the splash overlay exists, back does nothing.
		if (mLogoLayout != null) {
			return true;
		}
		final Fragment fragment = getCurrentFragment();
		// On a section root (no fragment or an AboutView), back opens the drawer rather than
		// leaving the app. It doesn't do this when the drawer is already open or a blocking
		// warning is active. Those cases fall through to the base behaviour.
		if ((fragment == null || fragment instanceof AboutView) && !mDrawer.isDrawerOpen(mDrawerLayout) && !blockingWarningShown) {
			mDrawer.openDrawer(mDrawerLayout);
			return true;
		}
		return super.consumeBackPress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 757 is the request code that onFlightDetails passes to FlightsListActivity. The
			// returned flight's id is kept so onCardsLoaded can scroll home to its card.
			case 757:
				if (resultCode == RESULT_OK && data != null) {
					// Save selected flight
					Flight flight = (Flight) data.getSerializableExtra("result_flight-context");
					if (flight != null) {
						pendingFlightId = flight.getFlightId();
					}
				}
				break;
			// Any result for this request code, OK or not, refreshes the active parking bookings.
			case 3812:
				disposables.add(ParkingBookingRepository.getInstance().refreshActiveBookings().subscribe());
				break;
			// 771 is the onboarding video's request code. The consent registration skipped in
			// onSetupComplete runs here once the video returns.
			case 771:
				((CPHAirportApplication)getApplication()).getRegistrar().register(mapResultLauncher, MainActivity::logErrorReturnNull);
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		trackNotificationOpen(intent);
	}

	/**
	 * Both error handlers log the exception and return null as the Kotlin Unit result the
	 * registrar callback expects.
	 */
	private static Unit logErrorReturnNull(Exception e) {
		Logger2.logError(e);
		return null;
	}

	private static Unit logErrorReturnNullFromApp(Exception e) {
		Logger2.logError(e);
		return null;
	}

	private void handleLinkParams(Map<String, Boolean> consents) {
		((CPHAirportApplication)getApplication()).saveConsents(consents);
	}

	/**
	 * Re-applies the drawer lock for the current fragment. It is called when blockingWarningShown
	 * changes so the lock reflects the new value.
	 */
	private void updateDrawerLock() {
		Fragment fragment = getCurrentFragment();
		setDrawerLockFor(fragment != null ? fragment.getClass() : null);
	}

	/**
	 * Runs when the splash logo has moved onto the home logo. The home fragment's own logo is
	 * revealed first, and the overlay then fades out after 200 ms so there's no visible gap.
	 */
	private void onLogoAnimationEnd() {
		HomeFragment homeFragment = findFragment(HomeFragment.class);
		if (homeFragment != null) {
			homeFragment.showLogo();
		}
		fadeOutLogo(200);
	}

	/**
	 * Detaches the overlay and nulls the field. From then on every logo method and
	 * consumeBackPress treat the splash as finished.
	 */
	private void removeLogoLayout() {
		((ViewGroup)mLogoLayout.getParent()).removeView(mLogoLayout);
		mLogoLayout = null;
	}

	private void showUpdateErrorMessage(GooglePlayUpdateManager.UpdateInfo info) {
		// startUpdate returning false means the update flow couldn't start, and only then is the
		// error message shown.
		if (!GooglePlayUpdateManager.getInstance().startUpdate(this, info)) {
			Translations translations = Translations.getInstance();
			showMessage(translations.translateResource(R.string.version_check_update_error_android_key, R.string.version_check_update_error_android));
		}
	}

	private void skipVersionCheck() {
		GooglePlayUpdateManager.getInstance().dismissUpdate();
	}

	private static void ignoreFailure(Throwable throwable) {
		// Ignore
	}

	private void showVersionCheckDialog(GooglePlayUpdateManager.UpdateInfo info) {
		final Translations translations = Translations.getInstance();
		// Staleness of 30 days or more shows a forced dialog: it can't be cancelled and has only
		// an update button. From 7 to 29 days an optional dialog with "later" is shown, unless it
		// was recently dismissed. Below 7 nothing is shown. For example, 10 days with no recent
		// dismissal gives the optional dialog.
		if (info.stalenessDays >= 30) {
			new AlertDialog.Builder(this, R.style.AlertDialogStyle)
				.setTitle(translations.translateResource(R.string.version_check_title_key, R.string.version_check_title))
				.setMessage(translations.translateResource(R.string.version_check_text_force_key, R.string.version_check_text_force))
				.setPositiveButton(translations.translateResource(R.string.version_check_button_update_key, R.string.version_check_button_update), (d, which) -> showUpdateErrorMessage(info)).setCancelable(false)
				.create().show();
		} else if (info.stalenessDays >= 7 && !GooglePlayUpdateManager.getInstance().wasRecentlyDismissed()) {
			new AlertDialog.Builder(this, R.style.AlertDialogStyle)
				.setTitle(translations.translateResource(R.string.version_check_title_key, R.string.version_check_title))
				.setMessage(translations.translateResource(R.string.version_check_text_key, R.string.version_check_text))
				.setPositiveButton(translations.translateResource(R.string.version_check_button_update_key, R.string.version_check_button_update), (d, which) -> showUpdateErrorMessage(info))
				.setNegativeButton(translations.translateResource(R.string.version_check_button_later_key, R.string.version_check_button_later), (d, which) -> skipVersionCheck())
				.create().show();
		}
	}

	/**
	 * The alpha follows the drawer slide. Visibility is changed only when the alpha crosses zero,
	 * so the gradient is GONE, and can't draw or take touches, whenever the drawer is closed.
	 */
	private void updateContentGradient(float alpha) {
		mIVContentGradient.setAlpha(alpha);
		if (alpha <= 0.0f && mIVContentGradient.getVisibility() == View.VISIBLE) {
			mIVContentGradient.setVisibility(View.GONE);
		} else if (alpha > 0.0f && mIVContentGradient.getVisibility() == View.GONE) {
			mIVContentGradient.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onFragmentSwitching(Fragment from, Fragment to) {
		setDrawerLockFor(to.getClass());
	}

	@Override
	protected void onSectionAttached(SectionTransition transition, Fragment fragment) {
		// The flag is consumed on the first section attach after a Danish booking, and the form is
		// posted 8 seconds later. Any other attach cancels a still-pending post, so leaving within
		// those 8 seconds drops the form.
		if (reviewDeferred) {
			reviewDeferred = false;
			mainHandler.postDelayed(parkingCompletedTask, 8000L);
		} else {
			mainHandler.removeCallbacks(parkingCompletedTask);
		}
		onBack();
		setDrawerLockFor(fragment.getClass());
	}

	private void setDrawerLockFor(Class<? extends Fragment> fragment) {
		// The drawer is unlocked only for AboutView section roots, and only when no blocking
		// warning is active. A null class, any deeper screen, or a blocking warning locks it
		// closed.
		boolean disable = blockingWarningShown || fragment == null || !AboutView.class.isAssignableFrom(fragment);
		mDrawer.setDrawerLockMode(disable ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	private void setCartFloaterVisible(boolean value) {
		if (mCartFloaterShop != null) {
			mCartFloaterShop.refreshVisibility(value);
		}
	}

	@Override
	protected void onContentScrolled(int l, int t, boolean userInitiated) {
		// Do nothing
	}

	@Override
	public void onHomeShown() {
		Logger2.logDebug("Home fragment initial load complete");
		if (!homeLoaded) {
			homeLoaded = true;
			tryStartSplash();
		}
	}

	@SuppressLint("SetTextI18n")
	private void setupTestServerToggle() {
		if (AppConfig.isDebuggable()) {
			mTVToggleTestServer.setOnClickListener(this::onTestServerToggled);
			if (AppConfig.getInstance().testServer) {
				mTVToggleTestServer.setText("Miljø: Dev");
			} else {
				mTVToggleTestServer.setText("Miljø: Prod");
			}
		} else {
			mTVToggleTestServer.setVisibility(View.GONE);
		}
	}

	private void onTestServerToggled(View view) {
		openEnvironmentScreen();
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// Do nothing
	}

	/**
	 * Maps drawer indices to root fragments, following the order of mDrawerMenuItems. Any other
	 * index throws IllegalArgumentException.
	 */
	private Class<? extends Fragment> sectionFragmentClass(int section) {
		switch (section) {
			case 0:
				return HomeFragment.class;
			case 2:
				return ParkingRootFragment.class;
			case 6:
				return ShopRootFragment.class;
			case 1:
				return FlightsRootFragment.class;
			case 5:
				return DiningFrontFragment.class;
			case 4:
				return GuideFragment.class;
			case 3:
				return AdvantageMainFragment.class;
			case 7:
				return AboutFragment.class;
		}
		throw new IllegalArgumentException(String.format("Tried to get class for non existing main section: %d", section));
	}

	/**
	 * Returns true when the tap has been handled without switching sections. The checks run in
	 * order: first the blocking warning (every section except home 0), then the parking flag (2),
	 * then the shop flag (6).
	 */
	private boolean handleSectionRedirect(int section) {
		// Show a message on any section but home if a blocking warning has been configured
		if (blockingWarningShown && section != 0) {
			showAppDisabledWarning();
			return true;
		}
		// Redirect parking tab to the parking booking system if it has been enabled (feature flag)
		if (section == 2 && FlagStore.getFlag("parking")) {
			// The parking URL comes from translations, with a string resource as fallback, and
			// opens in the browser.
			final String url = Translations.getInstance().translateKey(getString(R.string.parking_fallback_url_key), getString(R.string.parking_fallback_url));
			Browser.startUrl(this, url);
			return true;
		}
		// Redirect shop tab to the web shop if it has been enabled
		if (section == 6 && FlagStore.getFlag("shop")) {
			// The shop URL opens in the browser with analytics, titled "Tax Free".
			final String title = "Tax Free";
			final String url = Translations.getInstance().translateResource(R.string.shop_fallback_url_key, R.string.shop_fallback_url);
			Browser.startWithAnalytics(this, url, title);
			return true;
		}
		return false;
	}

	private void showAppDisabledWarning() {
		showMessage(Translations.getInstance().translateResource(R.string.special_warning_app_disabled_key, R.string.special_warning_app_disabled));
	}

	/**
	 * section stays -1 if sourceView isn't a menu item. handleSectionRedirect only catches that
	 * when a blocking warning is active. Otherwise sectionFragmentClass throws.
	 */
	public void onMenuItemClicked(View sourceView) {
		int section = -1;
		for (int i = 0; i < mDrawerMenuItems.length; ++i) {
			if (sourceView == mDrawerMenuItems[i]) {
				section = i;
				break;
			}
		}
		if (handleSectionRedirect(section)) {
			return;
		}
		Class<? extends Fragment> fragmentClass = sectionFragmentClass(section);
		Fragment fragment = getCurrentFragment();
		// Tapping the section already shown just closes the drawer, with no reload or animation.
		if (fragment != null && fragment.getClass() == fragmentClass) {
			mDrawer.closeDrawer(mDrawerLayout);
			return;
		}
		// Updates the highlight before the switch animation. switchSection changes the fragment
		// only when its animator ends.
		slidingMenu.setSelectedIndex(section);
		switchSection(fragmentClass);
	}

	@Override
	public void showTab(int pos, boolean animate) {
		// Child-triggered tab changes go through the same redirects as drawer taps. Unlike drawer
		// taps, the navigator switch happens at once, with a vertical transition when animate is
		// true.
		if (handleSectionRedirect(pos)) {
			return;
		}
		if (slidingMenu != null) {
			slidingMenu.setSelectedIndex(pos);
		}
		// The section index travels as "arg-main_section" with the root fragment.
		getNavigator().resetAll().forward(sectionFragmentClass(pos)).
				setAnimations(animate ? TransitionAnimations.VERTICAL : TransitionAnimations.NONE)
				.putInt("arg-main_section", pos);
	}

	@Override
	public void onClose() {
		// With a blocking warning the drawer stays shut and the warning message is shown again.
		if (blockingWarningShown) {
			showAppDisabledWarning();
		} else if (mDrawer != null && !mDrawer.isDrawerOpen(mDrawerLayout)) {
			mDrawer.openDrawer(mDrawerLayout);
		}
	}

	@Override
	public void onCardsLoaded() {
		HomeFragment homeFragment = findFragment(HomeFragment.class);
		// pendingFlightId is cleared only when scrollToCard reports success, so a later card load
		// can retry.
		if (homeFragment != null && pendingFlightId != null) {
			if (homeFragment.scrollToCard(pendingFlightId)) {
				pendingFlightId = null;
			}
		}
		// A deferred review (Danish booking) skips the rating prompt. Otherwise it is requested 5
		// seconds after cards load, if the tracker allows it.
		if (!reviewDeferred && RatingActionTracker.canShowReview()) {
			Logger2.logWarning("In app action review tracker: We should show the review in 5 seconds");
			new Handler().postDelayed(this::requestReview, 5000);
		}
	}

	private void requestReview() {
		RatingActionTracker.requestReview(this);
	}

	private void trackParkingCompleted() {
		showOblanorForm("parkingReservationCompleted");
	}

	private void showOblanorForm(String event) {
		// Creates the SDK object with this activity, the key and true, then calls C with the event
		// name each time.
		new Oblanor(this, "YOUR_OBLANOR_DEPLOYMENT_KEY", true).C(event);
	}

	private void openMerchantDetails(String merchantName, CPHMerchants merchants) {
		// Nothing happens when no merchant has the given name.
		Merchant merchant = merchants.findMerchantByName(merchantName);
		if (merchant != null) {
			getNavigator().clearTop().forward(FacilityDetailsFragment.class).putInt("arg_merchant-number", merchant.getMerchantNumber());
		}
	}

	private void selectHomeSection(boolean animate) {
		showTab(0, animate);
	}

	private void selectFlightsSection(boolean animate) {
		showTab(1, animate);
	}

	private void selectParkingSection(boolean animate) {
		showTab(2, animate);
	}

	private void selectSectionThree(boolean animate) {
		showTab(3, animate);
	}

	private void updateNetworkStatus() {
		final int status = ConnectivityReceiver.getInstance().getConnectionType();
		// Connection type 0 is treated as offline. Any other value counts as connected.
		if (status == 0) {
			onConnectionLost();
		} else {
			onConnectionRestored();
		}
		Logger2.logDebug("Network status: %d", status);
	}

	@Override
	public void onConnectionLost() {
		final ConnectionLostFragment fragment = findFragment(ConnectionLostFragment.class);
		// The connection-lost screen is pushed only if none exists, so repeated loss events don't
		// stack copies.
		if (fragment == null) {
			getNavigator().forward(ConnectionLostFragment.class).clearTop().addToBackStack().unique();
		}
	}

	@Override
	public void onConnectionRestored() {
		final ConnectionLostFragment fragment = findFragment(ConnectionLostFragment.class);
		// Pops the connection-lost screen only when it is present. Without it, a restore event
		// changes nothing.
		if (fragment != null) {
			getNavigator().pop().addToBackStack();
		}
	}

	@Override
	public void onTranslationsUpdated() {
		if (slidingMenu != null) {
			// Re-applies the menu fonts after translations change, since menu labels may now use a
			// different language.
			slidingMenu.applyFontToChildren((LinearLayout)mDrawerLayout.findViewById(R.id.menu_items_container));
		}
	}

	@Override
	public void onFlightSelected(Flight flight) {
		// The id is stored before switching to home so onCardsLoaded can scroll to this flight.
		// Flag 1 is recorded for the rating tracker.
		pendingFlightId = flight.getFlightId();
		selectHomeSection(true);
		RatingActionTracker.addFlags(1L);
	}

	@Override
	public void onFlightDateSelected(Airport airport, long date) {
		selectHomeSection(true);
		RatingActionTracker.addFlags(1L);
	}

	@Override
	public void onShowFlights() {
		selectFlightsSection(true);
	}

	@Override
	public void onFlightsSelected() {
		selectFlightsSection(true);
	}

	@Override
	public void onParkingSelected() {
		selectParkingSection(true);
	}

	@Override
	public void onAdvantageSelected() {
		selectSectionThree(true);
	}

	@Override
	public void onShoppingSelected(int merchantNumber) {
		getNavigator().clearTop().forward(FacilityDetailsFragment.class).putInt("arg_merchant-number", merchantNumber);
	}

	@Override
	public void onShopSelected(String productId) {
		if (TextUtils.isEmpty(productId)) {
			showTab(6, true);
		} else {
			getNavigator().clearTop().forward(ShopProductDetailsFragment.class).putString("arg_product-id", productId);
		}
	}

	@Override
	public void onTabSelected(String merchantName) {
		// Each call adds a new subscription. Every emission of the merchant list runs a new
		// lookup-and-navigate, not just the first.
		disposables.add(MerchantRepository.getInstance()
			.observeMerchants()
			.subscribe(merchants -> openMerchantDetails(merchantName, merchants)));
	}

	@Override
	public void onIdSelected(int id) {
		// An id equal to 44912 opens the store guide section (4). Every other id opens dining (5).
		if (id == 44912) {
			showTab(4, true);
		} else {
			showTab(5, true);
		}
	}

	@Override
	public void openOrderConfirmation(String orderId) {
		selectHomeSection(false);
	}

	private void openOnboardingVideo() {
		Intent intent = new Intent(this, OnboardingVideoActivity.class);
		// 771 ties the video's return to the consent registration in onActivityResult.
		startActivityForResult(intent, 771);
	}

	public void openEnvironmentScreen() {
		Intent intent = new Intent(this, EnvironmentActivity.class);
		startActivity(intent);
	}

	@Override
	public void onItineraryClicked(FlightWithDetails flight, Itinerary itinerary, ItineraryItem step, View view) {
		// Find screen coordinates
		int[] pos = new int[2];
		// The tapped view's screen y and height go to the details fragment as "y0" and "h0". The
		// fragment replaces the current one with request code 111111.
		view.getLocationOnScreen(pos);
		// Open step details
		getNavigator().clearTop().forward(ItineraryStepDetailsFragment.class).
			putSerializable("flight", flight.flight).
			putSerializable("flight_details", flight.details).
			putSerializable("flight_subscription", flight.subscription).
			putSerializable("itinerary", itinerary).
			putSerializable("step", step).
			putInt("y0", pos[1]).
			putInt("h0", view.getHeight()).
			replace(getCurrentFragment(), 111111);
	}

	@Override
	public void onRemoveFlight(Flight flight) {
		// Errors are retried following RxTransformers.bindLifecycle(this). Remaining errors go to
		// onError2.
		disposables.add(FlightRepository.getInstance().unsubscribe(flight)
			.retryWhen(RxTransformers.bindLifecycle(this))
			.subscribe(MainActivity::noOp, this::onError2));
	}

	@Override
	public void onFlightDetails(Flight flight) {
		// 757 brings the chosen return flight back through onActivityResult.
		FlightsListActivity.start(this, 757, FlightType.RETURN_FLIGHTS, flight, CPHAnalytics.Screen.FLIGHTS_RETURN_FLIGHTS);
	}

	private static void noOp() {
		// No operation
	}

	/**
	 * Fades the overlay out over 400 ms after delay milliseconds, then removes it. If the overlay
	 * is already gone, this does nothing.
	 */
	private void fadeOutLogo(int delay) {
		if (mLogoLayout != null) {
			mLogoLayout.animate().
				alpha(0.0f).
				setStartDelay(delay).
				setDuration(400).
				setInterpolator(new DecelerateInterpolator()).
				withEndAction(this::removeLogoLayout);
		}
	}

	/**
	 * Second half of a section switch: the drawer closes while animRotation and animTranslation
	 * ease from their current values to 0 over 600 ms. Starting from the current values avoids a
	 * jump when the previous animation stopped early.
	 */
	private void closeMenuAnimated() {
		if (mDrawer != null) {
			mDrawer.closeDrawer(mDrawerLayout);
		}
		final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		final float startRotationY = animRotation, startPositionX = animTranslation;
		animator.setDuration(600L);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(a -> applyDrawerAnimation(startRotationY, startPositionX, a));
		animator.start();
	}

	private void applyDrawerAnimation(float startRotationY, float startPositionX, ValueAnimator animator) {
		// The null check guards frames that arrive after the views are unbound.
		if (mContainer != null) {
			final float fraction = animator.getAnimatedFraction();
			animRotation = MathUtils.lerp(fraction, startRotationY, 0f);
			animTranslation = MathUtils.lerp(fraction, startPositionX, 0f);
			applyContainerTransform();
		}
	}

	private void trackNotificationOpen(Intent intent) {
		if (intent.getStringExtra("notification_type") != null) {
			CPHAnalytics.getInstance().post(AnalyticsEvents.pushOpenEvent());
		}
	}

	@Override
	public void showError(String productId) {
		getNavigator().clearTop().forward(ShopVariantPickerFragment.class).putString("arg_product-id", productId);
	}

	@Override
	public void showMessage(String productId, String variantId) {
		getNavigator().clearTop().forward(ShopProductDeclarationFragment.class).putString("arg_product-id", productId).putString("arg_variant-id", variantId);
	}

	@Override
	public void showTitle(String productId) {
		getNavigator().clearTop().forward(ShopProductDetailsFragment.class).putString("arg_product-id", productId);
	}

	@Override
	public void goBack() {
		getNavigator().clearTop().forward(ShopDestinationsRootFragment.class).reset();
	}

	@Override
	public void clearSelection() {
		getNavigator().clearTop().forward(ShopDestinationPromptFragment.class);
	}

	@Override
	public void showDialogForResult(String productId, String variantType, BaseFragment fragment, int requestCode) {
		getNavigator().clearTop().forward(ShopVariantListFragment.class)
				.putString("arg_product-id", productId)
				.putString("arg_variant-type", variantType)
				.replace(fragment, requestCode);
	}

	@Override
	public void onBookingCreated(String flightId) {
		pendingFlightId = flightId;
		selectHomeSection(false);
		// Danish-language bookings defer the review to the parking-completed form. Flag 2 is
		// recorded only when the review isn't deferred.
		if (AppConfig.getInstance().language.equalsIgnoreCase("da")) {
			reviewDeferred = true;
		}
		if (!reviewDeferred) {
			RatingActionTracker.addFlags(2L);
		}
	}

	@Override
	public void onAdvantageTapped() {
		selectSectionThree(true);
	}

	@Override
	public void onAdvantageRefresh() {
		selectSectionThree(true);
	}

	private void showCartFloater() {
		setCartFloaterVisible(true);
	}

	@Override
	public void onUserAddedProduct(ShopProduct.Variant variant) {
		final ShopCart cart = ShopCart.getInstance();
		// The destination prompt opens only when the cart says it should, and the cart is told
		// right away so it won't ask again.
		if (cart.shouldShowDestinationPromptOnProductAdded()) {
			clearSelection();
			cart.didShowDestinationPromptOnProductAdded();
		}
	}

	@Override
	public void setItemEnabled(String category, boolean showTermsAndConditions) {
		getNavigator().clearTop().forward(ShopCategoryFragment.class).
			putString("arg_category_id", category).
			putBoolean("arg_single_category", showTermsAndConditions);
	}

	@Override
	public void onShopCartItemQuantityChanged(ShopCart.ItemGroup group, ShopItem item) {
		updateCartBadge(true);
	}

	@Override
	public void onShopCartDeletedLocal() {
		// Registers both listeners again with the instance ShopCart.getInstance() now returns,
		// then refreshes the badge with animation.
		ShopCart.getInstance().registerStateListener(this);
		ShopCart.getInstance().registerItemListener(this);
		updateCartBadge(true);
	}

	@Override
	public void onShopCartInitialized(ShopCart shopCart) {
		// Do nothing
	}

	@Override
	public void onShopCartSynced(ShopCart shopCart) {
		// Do nothing
	}

	@Override
	public void onShopCartUnsynced(ShopCart shopCart) {
		// Do nothing
	}

	private void updateCartBadge(boolean showAnimation) {
		// Reads the total across all cart items. Setting the quantity is skipped when the floater
		// view is absent.
		final int quantity = ShopCart.getInstance().getTotalItemQuantity();
		if (mCartFloaterShop != null) {
			mCartFloaterShop.setQuantity(quantity, showAnimation);
		}
	}

	private void onCartStatusChanged(Integer status) {
		if (status == 2) {
			loadSpecialWarning();
		}
	}

	private void loadSpecialWarning() {
		disposables.add(CPHApiManager.getInstance().getAdditionalInfo()
				.subscribe(this::applySpecialWarning,
						MainActivity::ignoreLoadFailure,
						this::clearSpecialWarning));
	}

	/**
	 * A warning without a done button is blocking: the drawer locks, and every section except home
	 * shows the disabled message.
	 */
	private void applySpecialWarning(AdditionalInfo info) {
		SpecialWarning warning = info.getSpecialWarning();
		blockingWarningShown = warning != null && !warning.showDoneButton();
		updateDrawerLock();
	}

	/**
	 * Load failures are ignored, so the last known warning state stays in place.
	 */
	private static void ignoreLoadFailure(Throwable throwable) {}

	/**
	 * Runs when the call completes without a value, meaning no warning is active, so the drawer
	 * lock is relaxed.
	 */
	private void clearSpecialWarning() {
		blockingWarningShown = false;
		updateDrawerLock();
	}

	private void openShopCart(View v) {
		getNavigator().clearTop().forward(ShopCartFragment.class);
	}

	@Override
	public boolean allowVisibility(SlidingLayout layout) {
		final Fragment fragment = getCurrentFragment();
		// The floater shows only when three things hold: the layout asking is the cart floater,
		// the current fragment is a Checkable that reports isChecked, and the cart screen itself
		// isn't open.
		return (fragment != null) && (layout == mCartFloaterShop && fragment instanceof Checkable && ((Checkable)fragment).isChecked()) && (findFragment(ShopCartFragment.class) == null);
	}

	@Override
	public void onLogoTransition(ImageView logoView) {
		int[] pos = new int[2];
		logoView.getLocationOnScreen(pos);
		// Stores the home logo's centre in screen coordinates. onLogoReady subtracts the overlay
		// centre from it to get the travel offset.
		logoCenterX = pos[0] + 0.5f * logoView.getWidth();
		logoCenterY = pos[1] + 0.5f * logoView.getHeight();
		if (mLogoShape != null) {
			mLogoShape.initialize(logoView.getWidth());
		}
	}

	public void tryStartSplash() {
		// This is called from both onHomeShown and onLogoReady, and it runs only when the second
		// of the two has arrived and the overlay still exists.
		if (mLogoLayout != null && logoReady && homeLoaded) {
			Logger2.logDebug("Starting splash");
			HomeFragment homeFragment = findFragment(HomeFragment.class);
			if (homeFragment != null) {
				homeFragment.hideLogo();
			}
			final float maxScale = mLogoShape.getMaxScale();
			// The animation is posted to the overlay so it starts after the current layout pass.
			mLogoLayout.post(() -> startSplashAnimation(maxScale));
		}
	}

	@Override
	public void onLogoReady() {
		// After the overlay is removed, late callbacks are ignored.
		if (mLogoLayout == null) {
			return;
		}
		logoReady = true;
		// When init is required, the splash runs the full transition and marks init as skipped.
		// Otherwise the overlay just fades out with no delay.
		if (CPHAirportApplication.isInitRequired()) {
			// We'll start the transition after the home fragment is loaded
			CPHAirportApplication.markSkipInit();

			final Fragment currentFragment = getCurrentFragment();
			if (currentFragment instanceof HomeFragment) {
				int[] pos = new int[2];
				mLogoLayout.getLocationOnScreen(pos);
				float fromX = pos[0] + 0.5f * mLogoLayout.getWidth();
				float fromY = pos[1] + 0.5f * mLogoLayout.getHeight();
				// The offset is the vector from the overlay centre to the home logo centre. If
				// onLogoTransition hasn't recorded a centre, the fields are still 0.
				logoOffsetX = logoCenterX - fromX;
				logoOffsetY = logoCenterY - fromY;
				tryStartSplash();
			} else {
				Logger2.logWarning("Home Fragment not found: %s", currentFragment);
			}
		} else {
			// Skip transition, just fade out
			fadeOutLogo(0);
		}
	}

	private void startSplashAnimation(float maxScale) {
		if (mLogoLayout == null) return;
		logoAnimationStarted = false;
		mLogoLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		ValueAnimator animator = new ValueAnimator();
		// The evaluator does the work: updateLogoScale is called for each frame and applies the
		// scales as a side effect, while the animated value itself is unused.
		animator.setObjectValues(0f,1f);
		animator.setEvaluator((TypeEvaluator<Float>) (fraction, startValue, endValue) -> updateLogoScale(maxScale, fraction, startValue, endValue));
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration(600L);
		animator.start();
	}

	private Float updateLogoScale(float maxScale, float fraction, Float startValue, Float endValue) {
		// At fraction 0 the text scale is 1 and the shape scale is maxScale. At fraction 1 the
		// text scale is 0.18 and the shape scale is 1. For example, fraction 0.5 gives text 0.59
		// and shape 0.5 × maxScale + 0.5.
		logoInverseScale = 1.0f - fraction;
		logoTextScale = logoInverseScale + 0.18f * fraction;
		mLogoText.setScaleX(logoTextScale);
		mLogoText.setScaleY(logoTextScale);
		logoShapeScale = logoInverseScale * maxScale + fraction;
		mLogoShape.setScale(logoShapeScale);
		// Past 70% of the scale-down, the overlay starts moving toward the home logo. The flag
		// ensures that happens once.
		if (fraction > 0.7f && !logoAnimationStarted) {
			startLogoTransition();
		}
		return fraction;
	}

	private void startLogoTransition() {
		if (mLogoLayout != null) {
			logoAnimationStarted = true;
			// Moves by the offset from onLogoReady over 600 ms. When it ends, onLogoAnimationEnd
			// reveals the home logo and fades the overlay.
			mLogoLayout.animate().xBy(logoOffsetX).yBy(logoOffsetY).setDuration(600l).setInterpolator(new AccelerateDecelerateInterpolator()).
				withEndAction(this::onLogoAnimationEnd);
		}
	}

	private void applyMenuAnimation(float startRotationY, float startPositionX, float endTranslationX, ValueAnimator animation) {
		final float fraction = animation.getAnimatedFraction();
		// Interpolates toward a 40 degree tilt and the end shift, starting from wherever the
		// previous animation left off.
		animRotation = MathUtils.lerp(fraction, startRotationY, 40f);
		animTranslation = MathUtils.lerp(fraction, startPositionX, endTranslationX);
		applyContainerTransform();
	}

	private void applyContainerTransform() {
		if (mContainer != null) {
			// Drawer slide and animator contributions are added, so both can be active at once
			// without overwriting each other.
			mContainer.setRotationY(menuRotationBase + animRotation);
			mContainer.setX(menuTranslationBase + animTranslation);
		}
	}

	/**
	 * First half of a section switch: the content tilts to 40 degrees and slides right over 300
	 * ms, then the new root replaces the history and closeMenuAnimated brings the content back.
	 * The fragment changes only at the end of this animator.
	 */
	private void switchSection(Class<? extends Fragment> fragmentClass) {
		final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		final float startRotationY = animRotation, startPositionX = animTranslation;
		// Slides the content almost off screen, leaving mSlidingMenuWidth exposed. For example, a
		// 1080 px container with a 300 px menu ends at 780 px.
		final float endTranslationX = mContainer.getWidth() - mSlidingMenuWidth;
		animator.setDuration(300L);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addUpdateListener(a -> applyMenuAnimation(startRotationY, startPositionX, endTranslationX, a));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				getNavigator().resetAll().forward(fragmentClass).clearHistory();
				closeMenuAnimated();
			}
		});
		animator.start();
	}
}
