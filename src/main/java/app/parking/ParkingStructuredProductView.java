/*
 * Contract for a structured parking product screen: it exposes booking state as an Observable and
 * variant booking as a Completable, and receives calls to show the product or its details, hide
 * loading and report a completed booking.
 */
package app.parking;

import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.model.parking.ParkingBookingState;
import dk.elvotec.cphairport.model.parking.ParkingSelectedServiceVariant;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;

import io.reactivex.Completable;
import io.reactivex.Observable;

public interface ParkingStructuredProductView extends BaseFragment.FragmentListener {
	Observable<ParkingBookingState> getState();
	void onBookingCompleted(String bookingGuid);
	void showProduct(ParkingStructuredProduct product, boolean forceLayout);
	void showProductDetails(ParkingStructuredProduct product);
	void hideLoading();
	Completable getVariantBooking(ParkingSelectedServiceVariant variant);
}
