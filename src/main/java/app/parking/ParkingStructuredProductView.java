package app.parking;

import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.model.parking.ParkingBookingState;
import dk.elvotec.cphairport.model.parking.ParkingSelectedServiceVariant;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;

import ob.b_2;
import ob.s_2;

/**
 * Implemented by the screen that shows a structured parking product, its details, a loading state
 * and errors.
 */
public interface ParkingStructuredProductView extends BaseFragment.Presenter {
	s_2<ParkingBookingState> getState();
	void showError(String message);
	void showProduct(ParkingStructuredProduct product, boolean forceLayout);
	void showProductDetails(ParkingStructuredProduct product);
	void hideLoading();
	b_2 getVariantBooking(ParkingSelectedServiceVariant variant);
}
