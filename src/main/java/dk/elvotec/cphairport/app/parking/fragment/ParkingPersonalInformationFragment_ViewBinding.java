/*
 * Wires the parking personal-information fragment to its layout. After running the base binding
 * and storing the fragment, the constructor assigns twenty-seven view fields found by id. These
 * cover a scroll view, a content container, section headers, two cards, text inputs for personal
 * and vehicle data, a loading spinner, an optional-fields group, four terms widgets and a continue
 * button. It then reads two spacing dimensions as whole pixels. unbind reverses this: it refuses a
 * second call, clears the stored fragment, nulls every view field in constructor order and finally
 * lets the base binding release its own state.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.widget.ExpandingFloaterButton;
import dk.elvotec.cphairport.app.common.widget.LoadingSpinner;
import dk.elvotec.cphairport.app.common.widget.TermsWidget;

import butterknife.internal.Utils;

public class ParkingPersonalInformationFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set in the constructor and cleared first in unbind, so null here means the bindings are
   * already gone.
   */
  private ParkingPersonalInformationFragment target;

  public ParkingPersonalInformationFragment_ViewBinding(ParkingPersonalInformationFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup raises an error naming the quoted field if the id is missing from the inflated
    // layout, or if the view is not an instance of the class passed.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ListeningScrollView.class);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_content_view, "field 'mContentView'", ConstraintLayout.class);
    target.mTVHeaderServices = Utils.findRequiredViewAsType(source, R.id.parking_services_header, "field 'mTVHeaderServices'", TextView.class);
    target.mTVHeaderPersonalInformation = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_header, "field 'mTVHeaderPersonalInformation'", TextView.class);
    target.mCardPersonalInformation = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_card, "field 'mCardPersonalInformation'", CardLayout.class);
    target.mCardVehicleInformation = Utils.findRequiredViewAsType(source, R.id.parking_vehicle_information_card, "field 'mCardVehicleInformation'", CardLayout.class);
    target.mETFirstName = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_first_name, "field 'mETFirstName'", EditText.class);
    target.mETLastName = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_last_name, "field 'mETLastName'", EditText.class);
    target.mETEmail = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_email, "field 'mETEmail'", EditText.class);
    // This field is bound as a TextView while the neighbouring phone inputs are EditText, so code
    // using it can only rely on TextView behaviour.
    target.mETPhoneCountryCodePlus = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_phone_country_code_plus, "field 'mETPhoneCountryCodePlus'", TextView.class);
    target.mETPhoneCountryCode = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_phone_country_code, "field 'mETPhoneCountryCode'", EditText.class);
    target.mETPhone = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_phone, "field 'mETPhone'", EditText.class);
    target.mETPostalCode = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_postal_code, "field 'mETPostalCode'", EditText.class);
    target.mETCity = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_city, "field 'mETCity'", EditText.class);
    target.mETCountry = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_country, "field 'mETCountry'", EditText.class);
    target.mTVVehicleInformationDescription = Utils.findRequiredViewAsType(source, R.id.parking_vehicle_information_description, "field 'mTVVehicleInformationDescription'", TextView.class);
    target.mETVehicleRegistrationNumber = Utils.findRequiredViewAsType(source, R.id.parking_vehicle_information_registration_number, "field 'mETVehicleRegistrationNumber'", EditText.class);
    // Typed as the app's LoadingSpinner widget, so a layout that puts another view class at this
    // id fails here at bind time.
    target.mETVehicleRegistrationNumberSpinner = Utils.findRequiredViewAsType(source, R.id.parking_vehicle_information_registration_number_spinner, "field 'mETVehicleRegistrationNumberSpinner'", LoadingSpinner.class);
    target.mETVehicleBrand = Utils.findRequiredViewAsType(source, R.id.parking_vehicle_information_brand, "field 'mETVehicleBrand'", EditText.class);
    target.mETVehicleModel = Utils.findRequiredViewAsType(source, R.id.parking_vehicle_information_model, "field 'mETVehicleModel'", EditText.class);
    target.mETVehicleColour = Utils.findRequiredViewAsType(source, R.id.parking_vehicle_information_colour, "field 'mETVehicleColour'", EditText.class);
    // A ConstraintLayout Group, which in that library sets the visibility of all the views it
    // references as one unit.
    target.mGroupVehicleInformationOptional = Utils.findRequiredViewAsType(source, R.id.parking_vehicle_information_optional_group, "field 'mGroupVehicleInformationOptional'", Group.class);
    // Four separate TermsWidget instances are bound, each to its own id, so the layout must
    // contain all four.
    target.mTerms = Utils.findRequiredViewAsType(source, R.id.parking_terms, "field 'mTerms'", TermsWidget.class);
    target.mTermsEmail = Utils.findRequiredViewAsType(source, R.id.parking_terms_email, "field 'mTermsEmail'", TermsWidget.class);
    target.mTermsPrivacy = Utils.findRequiredViewAsType(source, R.id.parking_terms_privacy, "field 'mTermsPrivacy'", TermsWidget.class);
    target.mTermsSaveInformation = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_save_information_terms, "field 'mTermsSaveInformation'", TermsWidget.class);
    target.mBtnContinue = Utils.findRequiredViewAsType(source, R.id.parking_personal_information_continue_button, "field 'mBtnContinue'", ExpandingFloaterButton.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // Card and terms spacing come from dimension resources, converted to whole device pixels with
    // getDimensionPixelSize.
    target.mCardSpacing = res.getDimensionPixelSize(R.dimen.card_list_spacing);
    target.mTermsSpacing = res.getDimensionPixelSize(R.dimen.default_spacing_double);
  }

  @Override
  public void unbind() {
    ParkingPersonalInformationFragment target = this.target;
    // Guards against a double unbind: after the first call target is null and this throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields removes the fragment's references to its views, so they can be collected
    // once the view hierarchy is destroyed even while the fragment object itself lives on.
    target.mScrollView = null;
    target.mContentView = null;
    target.mTVHeaderServices = null;
    target.mTVHeaderPersonalInformation = null;
    target.mCardPersonalInformation = null;
    target.mCardVehicleInformation = null;
    target.mETFirstName = null;
    target.mETLastName = null;
    target.mETEmail = null;
    target.mETPhoneCountryCodePlus = null;
    target.mETPhoneCountryCode = null;
    target.mETPhone = null;
    target.mETPostalCode = null;
    target.mETCity = null;
    target.mETCountry = null;
    target.mTVVehicleInformationDescription = null;
    target.mETVehicleRegistrationNumber = null;
    target.mETVehicleRegistrationNumberSpinner = null;
    target.mETVehicleBrand = null;
    target.mETVehicleModel = null;
    target.mETVehicleColour = null;
    target.mGroupVehicleInformationOptional = null;
    target.mTerms = null;
    target.mTermsEmail = null;
    target.mTermsPrivacy = null;
    target.mTermsSaveInformation = null;
    target.mBtnContinue = null;

    // The base binding releases what it bound only after this class's own fields are cleared.
    super.unbind();
  }
}
