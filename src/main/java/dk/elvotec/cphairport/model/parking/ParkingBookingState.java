/*
 * Carries the progress of one parking booking flow. The arrival and departure search times are
 * fixed at creation. The campaign code, content, product and service search results, selected
 * product and final booking details are filled in as the flow advances. The has-methods let
 * callers check which stages are filled before reading them. Personal information is created
 * lazily, so its getter never returns null, while the other getters return null until set.
 */
package dk.elvotec.cphairport.model.parking;

import dk.elvotec.cphairport.service.parking.request.ParkingPersonalInformation;

import java.io.Serializable;

import org.joda.time.DateTime;

public final class ParkingBookingState implements Serializable {

  private ParkingBookingDetails mBookingDetails;

  private String mCampaignCode;

  /**
   * Final and set only in the constructor, so a different search period needs a new state object.
   */
  private final DateTime mDateTimeArrival;

  private final DateTime mDateTimeDeparture;

  private ParkingContent mParkingContent;

  private ParkingPersonalInformation mPersonalInformation;

  private ParkingProductsSearchResult mProductSearchResult;

  private ParkingStructuredProduct mSelectedProduct;

  private ParkingServicesSearchResult mServicesSearchResult;

  public ParkingBookingState(DateTime dateTimeArrival, DateTime dateTimeDeparture) {
    mDateTimeArrival = dateTimeArrival;
    mDateTimeDeparture = dateTimeDeparture;
  }

  public ParkingBookingDetails getBookingDetails() {
    return mBookingDetails;
  }

  public String getCampaignCode() {
    return mCampaignCode;
  }

  public DateTime getDateTimeArrival() {
    return mDateTimeArrival;
  }

  public DateTime getDateTimeDeparture() {
    return mDateTimeDeparture;
  }

  public ParkingContent getParkingContent() {
    return mParkingContent;
  }

  /**
   * Creates an empty instance on the first call and returns that same object afterwards, so
   * callers fill it in place.
   */
  public ParkingPersonalInformation getPersonalInformation() {
    if (mPersonalInformation == null) {
      mPersonalInformation = new ParkingPersonalInformation();
    }
    return mPersonalInformation;
  }

  public ParkingProductsSearchResult getProductSearchResult() {
    return mProductSearchResult;
  }

  public ParkingStructuredProduct getSelectedProduct() {
    return mSelectedProduct;
  }

  public ParkingServicesSearchResult getServicesSearchResult() {
    return mServicesSearchResult;
  }

  public boolean hasBookingDetails() {
    return mBookingDetails != null;
  }

  public boolean hasProductSearchResult() {
    return mProductSearchResult != null;
  }

  public boolean hasServicesSearchResult() {
    return mServicesSearchResult != null;
  }

  /**
   * Returns this so setter calls can be chained; setSelectedProduct is the one setter that returns
   * nothing.
   */
  public ParkingBookingState setBookingDetails(ParkingBookingDetails bookingDetails) {
    mBookingDetails = bookingDetails;
    return this;
  }

  public ParkingBookingState setCampaignCode(String campaignCode) {
    mCampaignCode = campaignCode;
    return this;
  }

  public ParkingBookingState setParkingContent(ParkingContent parkingContent) {
    mParkingContent = parkingContent;
    return this;
  }

  public ParkingBookingState setProductSearchResult(ParkingProductsSearchResult productSearchResult) {
    mProductSearchResult = productSearchResult;
    return this;
  }

  public void setSelectedProduct(ParkingStructuredProduct selectedProduct) {
    mSelectedProduct = selectedProduct;
  }

  public ParkingBookingState setServicesSearchResult(ParkingServicesSearchResult servicesSearchResult) {
    mServicesSearchResult = servicesSearchResult;
    return this;
  }

  @Override
  public String toString() {
    // Includes only the search inputs and the product result, not the booking details or personal
    // information.
    return String.format("Search: %s - %s, promotion: %s, results: %s", mDateTimeArrival,
        mDateTimeDeparture, mCampaignCode, mProductSearchResult);
  }
}
