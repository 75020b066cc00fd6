/*
 * Runs a parking booking flow around one serializable ParkingBookingState, taken from the saved
 * instance or from the launching intent under "arg_booking_state". On creation it searches
 * products. The state is then pushed to stateSubject, unless the result carries a non-empty but
 * invalid promotion code, in which case a dialog closes the activity instead. getState exposes
 * stateSubject with the current state first. Choosing a product reserves it, searches its services
 * and opens the personal information step, and adding or removing a service republishes the state.
 * The activity returns the booking guid on completion, or cancels when a pop fails.
 */
package dk.elvotec.cphairport.app.parking.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.activity.BaseFragmentActivity;
import dk.elvotec.cphairport.app.common.fragment.map.MapFragment;
import dk.elvotec.cphairport.app.common.widget.map.icongenerator.ParkingCarParkIconGenerator;
import dk.elvotec.cphairport.app.parking.fragment.ParkingMemberPriceFragment;
import dk.elvotec.cphairport.app.parking.fragment.ParkingPersonalInformationFragment;
import dk.elvotec.cphairport.app.parking.fragment.ParkingProductSelectionRootFragment;
import dk.elvotec.cphairport.model.parking.ParkingBookingState;
import dk.elvotec.cphairport.model.parking.ParkingProductsSearchResult;
import dk.elvotec.cphairport.model.parking.ParkingSelectedServiceVariant;
import dk.elvotec.cphairport.model.parking.ParkingService;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;

import melderel.DialogHelper;

import io.reactivex.functions.Consumer;

import app.idp.IdpBackend;

import logging.Logger2;

import mapquery.MapQuery;
import mapquery.MarkerGroup;

import app.parking.ParkingServicesFragment;
import app.parking.ParkingStructuredProductView;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.Observable;

import app.parking2.ParkingBookingRepository;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.disposables.Disposable;

import app.translations.Translations;

public class ParkingBookingActivity extends BaseFragmentActivity implements ParkingStructuredProductView, ParkingServicesFragment.ServicesPresenter {

	/**
	 * A PublishSubject replays nothing, so getState prepends the current state for late
	 * subscribers.
	 */
	private final PublishSubject<ParkingBookingState> stateSubject = PublishSubject.create();

	/**
	 * The one booking state for the activity; showProduct and handleSearchResult change its
	 * selected product in place, and it is saved across recreation.
	 */
	private ParkingBookingState bookingState;
    private final Consumer<Throwable> errorHandler;

    /**
     * Built once so every subscription reports failures alike: it logs, shows the message and
     * turns loading off.
     */
    public ParkingBookingActivity() {
        errorHandler = this::onError;
    }

    private void onError(Throwable error) {
        Logger2.error(error,"Error consumer received error");
        showMessage(error.getLocalizedMessage());
        setLoading2(false);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved state wins over the intent extra, so a recreated activity resumes with its
		// latest selection rather than the initial state.
		if (savedInstanceState != null) {
			bookingState = (ParkingBookingState) savedInstanceState.getSerializable("arg_booking_state");
		} else {
			bookingState = (ParkingBookingState) getIntent().getSerializableExtra("arg_booking_state");
		}
		// Fails fast with IllegalStateException when neither source held a state, before any
		// layout or search runs.
		requireState();

        setContentView(R.layout.activity_default_fragment_container);
		initActivity(R.id.content_view);
		// The first product search goes to checkPromotionCode; failures go to errorHandler.
		disposables.add(
				ParkingBookingRepository.getInstance().searchProductsWithContent(bookingState)
                .subscribe(this::checkPromotionCode, errorHandler));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same key onCreate reads, so recreation takes this state first.
		outState.putSerializable("arg_booking_state", bookingState);
		super.onSaveInstanceState(outState);
	}

    /**
     * Shows the new result in the selection fragment, then looks the previously selected product
     * up in it. A match is reserved again with the login message enabled; with no match the
     * selection becomes null, loading stops and the navigator pops back.
     */
    private void handleSearchResult(ParkingBookingState bookingState) {
        updateSearchResult(bookingState.getProductSearchResult());
        ParkingStructuredProduct match = ParkingBookingRepository.getInstance().findMatchingProduct(
                bookingState.getSelectedProduct(),
                bookingState.getProductSearchResult());
        bookingState.setSelectedProduct(match);
        if (match != null) {
            selectProduct(match, true);
        } else {
            setLoading2(false);
            getNavigator().pop();
        }
    }

    /**
     * Example: promotion code "" or a valid code leads to publishState; a non-empty invalid code
     * shows the translated message, and the dialog's callback finishes the activity without
     * publishing.
     */
    private void checkPromotionCode(ParkingBookingState bookingState) {

        // Check if user has selected a campaign code but it's invalid
        ParkingProductsSearchResult.Globals globals = bookingState.getProductSearchResult().getGlobals();
        //noinspection ConstantConditions
        if (!TextUtils.isEmpty(globals.getPromotionCode()) && !globals.isValidPromotionCode()) {

            // Show dialog and finish activity
            DialogHelper.showMessageDialog(this, Translations.getInstance().translateResource(R.string.parking_book_campaign_code_invalid_key, R.string.parking_book_campaign_code_invalid),false, this::finish);
        } else {
            publishState();
        }
    }

    /**
     * Static so it can serve as the flatMap step from a reserved state to its services search.
     */
    private static Single<ParkingBookingState> buildBookingStep(ParkingBookingState state) {
        return ParkingBookingRepository.getInstance().searchServices(state);
    }

    private void onMemberLoginResult(boolean showAddedLogin, ParkingBookingState bookingState) {
        onMemberLoggedIn(showAddedLogin);
    }

    /**
     * Receives the subscription from doOnSubscribe, so loading turns on when the chain starts
     * rather than when it is built.
     */
    private void showLoading(Disposable response) {
        setLoading2(true);
    }

    /**
     * Reserves the product, then searches services for the returned state, then moves to the
     * personal information step; any failure in the chain reaches errorHandler, which clears
     * loading.
     */
    private void selectProduct(ParkingStructuredProduct product, final boolean showAddedLogin) {
		disposables.add(
				ParkingBookingRepository.getInstance().reserveProduct(product, bookingState)
                .doOnSubscribe(this::showLoading)
                .flatMap(ParkingBookingActivity::buildBookingStep) // Continue to next step
                .subscribe(state -> onMemberLoginResult(showAddedLogin, state),errorHandler)
        );
	}

	/**
	 * Stores the choice first, so the member price screen and later steps see it.
	 */
	@Override
	public void showProduct(ParkingStructuredProduct product, boolean memberBooking) {
        bookingState.setSelectedProduct(product);
		// Goes straight on when any of these holds. Example: a logged-out user, memberBooking
		// false, a product with member discount and no promotion code fails all four and gets the
		// member price screen instead.
		if (memberBooking || IdpBackend.getInstance().isLoggedIn() || !product.hasMemberDiscount() || product.isPromotionCodeApplied()) {
            selectProduct(product,false); // Go to next step
        } else {
			getNavigator().push().navigateTo(ParkingMemberPriceFragment.class);
		}
	}

	@Override
	public void showProductDetails(ParkingStructuredProduct product) {
		// One marker at the car park's coordinates, tagged with the product colour for the car
		// park icon generator, with a radius of 15.
		final MarkerGroup markerGroup = MarkerGroup.create()
				.addMarker(MapQuery.create()
						.setMarker(
								product.getCarParkName(),
								product.getCarPark().getLatitude(),
								product.getCarPark().getLongitude(),
								0)
						.setTag(product.getProduct().getProductColor())
						.setIconGenerator(ParkingCarParkIconGenerator.class)
				).setRadius(15.0F);
		// Opens the map as an overlay and tracks it as the products-on-map screen.
		getNavigator().push().asOverlay().navigateTo(MapFragment.class).withArgument("arg_config", markerGroup)
			.openTracked(CPHAnalytics.Screen.PARKING_PRODUCTS_SHOW_ON_MAP);
	}

	@Override
	public void onBookingCompleted(String bookingGuid) {
		// The caller started this with startBooking and reads the guid under
		// "result_booking_guid".
		Intent intent = new Intent();
		intent.putExtra("result_booking_guid", bookingGuid);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public Observable<ParkingBookingState> getState() {
		// Without a state, subscribers only see later publications.
		return bookingState != null ? stateSubject.startWith(bookingState) : stateSubject;
	}

	@Override
	protected void onSetupComplete() {
		// The product selection fragment becomes the root, shown without animation.
		getNavigator().navigateTo(ParkingProductSelectionRootFragment.class).asRoot().withoutAnimation().show();
	}

	@Override
	public void hideLoading() {
        // Turns loading on and searches products again for the current state; handleSearchResult
        // then reselects the matching product or pops back.
        setLoading2(true);

        disposables.add(
        		ParkingBookingRepository.getInstance().searchProductsWithContent(bookingState)
                .subscribe(this::handleSearchResult, errorHandler));
	}

	private void publishState() {
		stateSubject.onNext(bookingState);
	}

	/**
	 * Turns loading off, opens the personal information step and republishes the state. With
	 * showAddedLogin, the translated message is formatted with the selected product's car park
	 * name.
	 */
	private void onMemberLoggedIn(boolean showAddedLogin) {
        setLoading2(false);
		getNavigator().push().navigateTo(ParkingPersonalInformationFragment.class);
		publishState();
		if (showAddedLogin) {
			showMessage(String.format(
					Translations.getInstance().translateResource(R.string.parking_member_price_product_login_added_key,
                            R.string.parking_member_price_product_login_added),
					bookingState.getSelectedProduct().getCarParkName())
			);
		}
	}

    //===================
    // Product Services
    //===================

    @Override
    public Completable getVariantBooking(ParkingSelectedServiceVariant serviceVariant) {
        // Nothing runs until the returned Completable is subscribed; on success the state is
        // republished and the value dropped.
        return ParkingBookingRepository.getInstance()
				.removeService(bookingState, serviceVariant.service, serviceVariant.variant)
                .doOnSuccess(this::publishStateAfterVariant)
				.ignoreElement();
    }

    @Override
    public Completable bookService(ParkingService service, ParkingService.OfferLine offerLine) {
        // Same pattern as removal: the state is republished only after addService succeeds.
        return ParkingBookingRepository.getInstance()
        		.addService(bookingState, service, offerLine)
                .doOnSuccess(this::publishStateAfterService)
				.ignoreElement();
    }

    private void publishStateAfterService(ParkingBookingState out) {
        publishState();
    }

    private void publishStateAfterVariant(ParkingBookingState out) {
        publishState();
    }

    @Override
	protected void onPopFailed() {
		// When a pop fails the flow ends with RESULT_CANCELED and no booking guid.
		setResult(RESULT_CANCELED);
		finish();
	}

	//===================
	// Helper methods
	//===================

	private void requireState() {
		if (bookingState == null) {
			throw new IllegalStateException("Parking state was null");
		}
	}

	private void updateSearchResult(ParkingProductsSearchResult productSearchResult) {
		// The selection fragment may not be present, in which case the result is not shown.
		ParkingProductSelectionRootFragment selectionFragment = 
				findFragment(ParkingProductSelectionRootFragment.class);
		if (selectionFragment != null) {
			selectionFragment.showSearchResult(productSearchResult);
		}
	}

	/**
	 * Helper method for starting the booking process.
	 *
	 * @param fragment - Calling fragment.
	 * @param bookingState - Initial booking state.
	 * @param requestCode - Request code for result listener(s).
	 */
	public static void startBooking(Fragment fragment, ParkingBookingState bookingState, int requestCode) {

		// Sanity check
		Context context = fragment.getContext();
		// A fragment without a context can't build the intent, so nothing starts.
		if (context == null) {
			return;
		}

		// Setup intent
		Intent intent = new Intent(context, ParkingBookingActivity.class);
		// Same key that onCreate reads when there is no saved state.
		intent.putExtra("arg_booking_state", bookingState);

		// Start booking process
		fragment.startActivityForResult(intent, requestCode);
	}
}
