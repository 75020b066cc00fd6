/*
 * Collects a parking customer's personal and vehicle details, offers extra services, and hands a
 * validated booking to checkout. Nothing is bound until the listener's booking state stream emits
 * a state that has both a services search result and booking details. bindForm then writes each
 * field into one shared ParkingPersonalInformation object, and every change passes through
 * validationTransformer, which enables or disables the continue button. Product services appear as
 * cards and option services as checkbox widgets, both inserted into the ConstraintLayout between
 * existing anchors. Continue reconciles the checked options with the booking, can save the form to
 * FormCache, starts payment and opens CheckoutActivity, whose result comes back through
 * onActivityResult.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import io.reactivex.disposables.Disposable;

import butterknife.BindDimen;
import butterknife.BindView;

import com.jakewharton.rxbinding3.view.RxView;

import app.startup.AppConfig;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.checkout.activity.CheckoutActivity;
import dk.elvotec.cphairport.app.common.widget.ExpandingFloaterButton;
import dk.elvotec.cphairport.app.common.widget.LoadingSpinner;
import dk.elvotec.cphairport.app.common.widget.TermsWidget;
import dk.elvotec.cphairport.app.main.activity.Browser;
import dk.elvotec.cphairport.app.parking.widget.ParkingServiceCard;
import dk.elvotec.cphairport.model.advantage.AdvantageMember;
import dk.elvotec.cphairport.model.checkout.BamboraPaymentInfo;
import dk.elvotec.cphairport.model.checkout.CheckoutState;
import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.model.parking.ParkingBookingState;
import dk.elvotec.cphairport.model.parking.ParkingCountry;
import dk.elvotec.cphairport.model.parking.ParkingLicensePlate;
import dk.elvotec.cphairport.model.parking.ParkingSelectedServiceVariant;
import dk.elvotec.cphairport.model.parking.ParkingService;
import dk.elvotec.cphairport.model.parking.ParkingServiceConfiguration;
import dk.elvotec.cphairport.model.parking.ParkingServicesSearchResult;
import dk.elvotec.cphairport.service.parking.request.ParkingPersonalInformation;

import kotlin.Unit;

import formatting.TextFormatter;

import io.reactivex.functions.Consumer;

import app.idp.FormCache;
import app.idp.IdpBackend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import logging.Logger2;

import lombok.Value;

import app.parking.ParkingServicesFragment;
import app.parking.ParkingStructuredProductView;

import app.api.AppPreferences;

import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.Observable;



import app.parking2.ParkingBookingRepository;

import styles.ResolvedStyle;
import styles.StyleProvider;
import styles.TypefaceStyle;

import app.binding.TextViewBindings;

import themes.Themes;

import melderel.TransitionHelper;

import app.translations.Translations;

/**
 * Uses listener, disposables, errorHandler and the navigator from BaseFragment. The listener
 * supplies the booking state stream and is told when a booking completes, and every subscription
 * goes into disposables.
 */
public class ParkingPersonalInformationFragment extends BaseFragment<ParkingStructuredProductView> {

    /**
     * Request codes that onActivityResult uses to tell a country picker result from a checkout
     * result, so the two must stay distinct.
     */
    private static final int REQUEST_CODE_COUNTRIES = 85;
    private static final int REQUEST_CODE_CHECKOUT  = 999;

    /**
     * Bound by ButterKnife from the layout. Several callbacks null-check these views because
     * stream and activity results can arrive when the views are not bound.
     */
    @BindView(R.id.parking_personal_information_card_personal_information) CardLayout  mCardPersonalInformation;
    @BindView(R.id.parking_personal_information_et_first_name)             EditText    mETFirstName;
    @BindView(R.id.parking_personal_information_et_last_name)              EditText    mETLastName;
    @BindView(R.id.parking_personal_information_et_email)                  EditText    mETEmail;
    @BindView(R.id.parking_personal_information_et_phone_country_code)     EditText    mETPhoneCountryCode;
    /**
     * Plus sign label shown before the country code field. It is cleared along with the code when
     * the phone number already carries its own "+" prefix.
     */
    @BindView(R.id.parking_personal_information_et_phone_country_code_plus) TextView   mETPhoneCountryCodePlus;
    @BindView(R.id.parking_personal_information_et_phone)                  EditText    mETPhone;
    @BindView(R.id.parking_personal_information_et_postal_code)            EditText    mETPostalCode;
    @BindView(R.id.parking_personal_information_et_city)                   EditText    mETCity;
    @BindView(R.id.parking_personal_information_et_country)                EditText    mETCountry;

    @BindView(R.id.parking_personal_information_card_vehicle_information)  CardLayout  mCardVehicleInformation;
    @BindView(R.id.parking_personal_information_tv_header_personal_information) TextView   mTVHeaderPersonalInformation;
    @BindView(R.id.parking_personal_information_et_vehicle_registration_number) EditText    mETVehicleRegistrationNumber;
    /**
     * Shown only while a license plate lookup is running.
     */
    @BindView(R.id.parking_personal_information_et_vehicle_registration_number_spinner) LoadingSpinner mETVehicleRegistrationNumberSpinner;
    @BindView(R.id.parking_personal_information_et_vehicle_brand)          EditText    mETVehicleBrand;
    @BindView(R.id.parking_personal_information_et_vehicle_model)          EditText    mETVehicleModel;
    @BindView(R.id.parking_personal_information_et_vehicle_colour)         EditText    mETVehicleColour;
    @BindView(R.id.parking_personal_information_tv_vehicle_information_description) TextView   mTVVehicleInformationDescription;

    /**
     * Hidden when the booking contains a car service item and visible otherwise, as decided by
     * setOptionalVehicleVisible.
     */
    @BindView(R.id.parking_personal_information_group_vehicle_information_optional) Group mGroupVehicleInformationOptional;

    /**
     * The form is valid only when mTerms is checked. mTermsEmail and mTermsPrivacy are copied into
     * the agreements on continue, and mTermsPrivacy is also written to preferences.
     * mTermsSaveInformation decides whether the form is stored in FormCache.
     */
    @BindView(R.id.parking_personal_information_terms)                     TermsWidget                  mTerms;
    @BindView(R.id.parking_personal_information_terms_email)               TermsWidget                  mTermsEmail;
    @BindView(R.id.parking_personal_information_terms_privacy)             TermsWidget                  mTermsPrivacy;
    @BindView(R.id.parking_personal_information_terms_save_information)   TermsWidget                  mTermsSaveInformation;

    @BindView(R.id.parking_personal_information_btn_continue)              ExpandingFloaterButton      mBtnContinue;
    @BindView(R.id.parking_personal_information_scroll_view)               ListeningScrollView mScrollView;
    @BindView(R.id.parking_personal_information_content_view)              ConstraintLayout    mContentView;

    /**
     * Top margin between chained service cards in layoutServiceCards; mTermsSpacing plays the same
     * role for option widgets.
     */
    @BindDimen(R.dimen.view_spacing_small) int mCardSpacing;
    @BindView(R.id.parking_personal_information_tv_header_services)         TextView                    mTVHeaderServices;
    @BindDimen(R.dimen.view_spacing_half) int mTermsSpacing;

    /**
     * Maps the generated view id of each option TermsWidget to its service. addServiceViews fills
     * it, and onContinueClicked uses the keys with findViewById to read each checkbox. Ids come
     * from ViewCompat.generateViewId, so they cannot clash with layout ids.
     */
    private final Map<Integer, ParkingService> optionServicesById = new HashMap<>();

    /**
     * Held as fields so every validation and link subscription shares one consumer instance.
     */
    private final Consumer<Boolean> validatedConsumer = this::setContinueValidated;
    private final Consumer<Uri> linkClickConsumer = this::openTerms;

    /**
     * The last plate sent to lookup. Both the typing path and the focus path compare against it,
     * so the same plate is not looked up twice in a row.
     */
    private String lastLookedUpPlate;

    @Override
    protected void onBackRequested() {
        // Back always returns to the product selection screen rather than the previous entry on
        // the stack.
        getNavigator().pop().to(ParkingProductSelectionRootFragment.class);
    }

    @Override
    public boolean handleBack() {
        // Returns true to report that the back press was consumed after navigating.
        getNavigator().pop().to(ParkingProductSelectionRootFragment.class);

        return true;
    }

    @Override
    protected void initView(View rootView, Context context, Bundle savedInstanceState, Bundle arguments) {
        // Renders the vehicle information description text in the bold font resolved from the
        // default theme.
        final TextFormatter formatter = TextFormatter.create();
        final ResolvedStyle style = StyleProvider.get().resolve(Themes.defaultTheme());
        final Typeface typeface = ResourcesCompat.getFont(context, R.font.opensans_bold);
        // getFont can return null, so this fails early instead of building a style with no
        // typeface.
        Objects.requireNonNull(typeface);

        formatter
                .format(style.apply(TypefaceStyle.create(typeface)))
                .into(mTVVehicleInformationDescription);

        // Loading stays on until fillForm calls hideLoadingIfNeeded once the form is filled.
        setLoading3(true);
        // Only states that carry both a services search result and booking details pass through,
        // because bindForm and validation read both.
        final Observable<ParkingBookingState> bookingStateStream = listener
                .getState()
                .filter(ParkingBookingState::hasServicesSearchResult)
                .filter(ParkingBookingState::hasBookingDetails);

        // firstOrError takes just the first complete state, so bindForm, which adds subscriptions
        // and inserts views, runs once.
        disposables.add(bookingStateStream.firstOrError().subscribe(this::bindForm));

        // Every later state revalidates its personal information. Through
        // onPersonalInformationChanged, it also rechecks whether the vehicle fields are optional.
        disposables.add(bookingStateStream
                .map(ParkingBookingState::getPersonalInformation)
                .compose(validationTransformer())
                .doOnNext(this::onPersonalInformationChanged)
                .subscribe(validatedConsumer));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_parking_personal_information;
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        return CPHAnalytics.Screen.PARKING_BOOKING_PERSONAL_INFORMATION;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case REQUEST_CODE_COUNTRIES:
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK result from the country picker is expected to carry the chosen
                    // country under "result_country".
                    final ParkingCountry country = (ParkingCountry) data.getSerializableExtra("result_country");

                    if (country != null) {
                        if (listener != null) {
                            // Takes the current information, applies the country and runs
                            // validation once. The validation value is not delivered to
                            // validatedConsumer.
                            disposables.add(listener.getState()
                                    .map(ParkingBookingState::getPersonalInformation)
                                    .map(information -> setCountry(country, information))
                                    .compose(validationTransformer())
                                    .firstOrError()
                                    .subscribe());
                        }

                        // Setting the text also fires the country text binding from bindForm,
                        // which revalidates and updates the continue button.
                        if (mETCountry != null) {
                            mETCountry.setText(country.getName());
                        }
                    }
                }

                break;

            case REQUEST_CODE_CHECKOUT:
                if (resultCode == Activity.RESULT_OK) {
                    if (listener != null) {
                        final ParkingBookingState result = (ParkingBookingState) data.getSerializableExtra("result_data");

                        if (result != null) {
                            // The completed booking's guid goes to the listener, which owns what
                            // happens after checkout.
                            listener.onBookingCompleted(result.getBookingDetails().getGuid());
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Clears the loading state set in onContinueClicked so the user can edit and
                    // continue again.
                    setLoading3(false);
                }

                break;
        }
    }

    //region Event handlers

    private void openCountryPicker(Unit _e) {
        // Opens the country list as a modal; the chosen country returns through onActivityResult
        // under REQUEST_CODE_COUNTRIES.
        getNavigator().push().to(ParkingCountriesFragment.class).asModal().startForResult(this, REQUEST_CODE_COUNTRIES);
    }

    private void onPlateEntered(ParkingPersonalInformation information, String plate) {
        lookupLicensePlate(plate, information);
    }

    /**
     * Lookups while typing need at least 7 characters after spaces are removed. For example,
     * "AB12345" (7) triggers a lookup, while "AB1234" (6) waits.
     */
    private boolean isNewPlate(String plate) {
        return plate.length() >= 7 && !plate.equals(lastLookedUpPlate);
    }

    /**
     * Runs on both gaining and losing focus, since focused is ignored. This path uses a lower
     * minimum of 2 characters: "AB 12" becomes "AB12" (4 characters) and is looked up here, but
     * not while typing.
     */
    private void onPlateFocusChanged(ParkingPersonalInformation information, View plate, boolean focused) {
        final String value = mETVehicleRegistrationNumber.getText().toString().trim().replace(" ", "");
        if (value.length() >= 2 && !value.equals(lastLookedUpPlate)) lookupLicensePlate(value, information);
    }

    /**
     * Turns a continue click into the car service flag for the current booking. switchMap in
     * bindForm drops a pending lookup if the user clicks again.
     */
    private Observable<Boolean> loadBookingDetails(Unit _e) {
        return bookingDetailsStream().toObservable();
    }

    /**
     * Shows the first validation message, if there is one, and returns true only when there is
     * none. The continue chain uses the result to let the click through.
     */
    private Boolean validateForm(ParkingPersonalInformation information, Boolean overall) {
        final String validationError = getValidationMessage(information, overall);

        if (validationError != null) {
            showErrorMessage(validationError);
        }

        return validationError == null;
    }

    @Value
    private static class ConfigurationDetails {
        ParkingServiceConfiguration configuration;
        ParkingBookingDetails details;
    }


    /**
     * Returns early if the view is gone. Otherwise it starts loading and copies the email and
     * privacy checkboxes into the state's agreements. It then chains one add or remove call per
     * option whose checkbox disagrees with the booking.
     */
    private void onContinueClicked(ParkingBookingState state) {
        if (!isViewCreated()) return;

        navigateBack();
        setLoading3(true);

        final ParkingPersonalInformation.Agreements agreements = state.getPersonalInformation().getAgreements();

            agreements.setEmailOptIn(mTermsEmail.isChecked());

            agreements.setPrivacyOptIn(mTermsPrivacy.isChecked());

        // Seeds the chain with the current state, so lastOrError still emits it when no option
        // changed and fails only if a repository call fails.
        Observable<ParkingBookingState> operation = Observable.just(state);

        final ParkingBookingDetails details = state.getBookingDetails();

        // now manage the service with configuration/booking details
        for (Map.Entry<Integer, ParkingService> serviceData : optionServicesById.entrySet()) {
            // Finds each option widget by the generated id used as its map key.
            final TermsWidget serviceWidget = mContentView.findViewById(serviceData.getKey());
            final ParkingService service = serviceData.getValue();
            final ParkingBookingDetails.SelectedService currentSelection = details.getSelectedServiceForId(service.getId());

            if (currentSelection == null && serviceWidget.isChecked()) {
                // widget is checked but was not previously => add service
                final ParkingService.OfferLine defaultOfferLine = service.getDefaultOfferLine();

                // A newly checked option whose service has no default offer line is skipped and
                // not added.
                if (defaultOfferLine != null) {
                    operation = operation.concatWith(ParkingBookingRepository.getInstance().addService(state,
                            service,
                            defaultOfferLine));
                }
            } else if (currentSelection != null && !serviceWidget.isChecked()) {
                // service was previously selected but widget is no longer checked => remove the service
                final ParkingBookingDetails.SelectedService.Variant defaultVariant = currentSelection.getDefaultVariant();

                // A selection with no default variant is left in the booking even though its
                // widget is unchecked.
                if (defaultVariant != null) {
                    operation = operation.concatWith(ParkingBookingRepository.getInstance().removeService(state,
                            currentSelection,
                            defaultVariant));
                }
            }
        }

        // concatWith runs the add and remove calls one after another. For example, with one option
        // newly checked and another unchanged, the chain is just(state) followed by addService,
        // and lastOrError passes the addService result to continueToCheckout.
        disposables.add(operation.lastOrError().subscribe(this::continueToCheckout, errorHandler));
    }

    /**
     * Reads the current state once and opens the details screen for that service.
     */
    private void openServiceDetails(ParkingService service) {
        if (listener != null) {
            // firstOrError takes just the current state, so the details screen opens once per
            // click even if the state changes later.
            disposables.add(listener.getState().firstOrError().subscribe(state -> openServiceScreen(service, state)));
        }
    }

    /**
     * The card shows loading from subscription until the variant booking completes or fails. On
     * failure, loading is cleared and the error goes to reportError through showError.
     */
    private void selectVariant(ParkingSelectedServiceVariant variant, ParkingServiceCard card) {
        if (listener != null) {
            disposables.add(listener.getVariantBooking(variant)
                    .doOnSubscribe(bookingResponse -> showCardLoading(card, bookingResponse))
                    .doOnError(error -> hideCardLoadingOnError(card, error))
                    .subscribe(() -> hideCardLoading(card), error -> showError(this, error)));
        }
    }

    //endregion

    private void openServiceScreen(ParkingService service, ParkingBookingState state) {
        // Opens the services screen as a modal with the service and its current selection, which
        // is null when the service is not booked. It also passes the configuration and parking
        // content from the given state.
        getNavigator().push()
                .asModal()
                .to(ParkingServicesFragment.class)
                .withString("arg_title", service.getName())
                .withSerializable("arg_service", service)
                .withSerializable("arg_selected_service", state.getBookingDetails().getSelectedServiceForId(service.getId()))
                .withSerializable("arg_configuration", state.getServicesSearchResult().getConfiguration())
                .withSerializable("arg_content", state.getParkingContent());
    }

    /**
     * Every field binding calls a setter on the same information object and feeds the setter's
     * result into validation. The continue click chain gets the car service flag, validates, lets
     * only valid clicks through and passes the state captured here to onContinueClicked.
     */
    private void bindForm(ParkingBookingState state) {
        final ParkingPersonalInformation information = state.getPersonalInformation();

        //region form fields

        disposables.add(textChanges(mETFirstName)
                .map(information::setFirstName)
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        disposables.add(textChanges(mETLastName)
                .map(information::setLastName)
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        disposables.add(textChanges(mETEmail)
                .map(information::setEmail)
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        disposables.add(textChanges(mETPhoneCountryCode)
                .map(information::setPhoneCountryCode)
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        disposables.add(textChanges(mETPhone)
                .map(information::setPhone)
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        disposables.add(textChanges(mETPostalCode)
                .map(information::setPostcode)
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        disposables.add(textChanges(mETCity)
                .map(information::setTown)
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        // The country text is not written back; the country is stored through the picker, so this
        // binding only revalidates.
        disposables.add(textChanges(mETCountry)
                .map(country -> keepInformation(information, country))
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        // Tapping the country field opens the country picker instead of editing text.
        disposables.add(RxView.clicks(mETCountry)
                .doOnNext(s_ -> navigateBack())
                .subscribe(this::openCountryPicker));

        // Stores the trimmed plate text as typed, with any inner spaces, for validation.
        disposables.add(textChanges(mETVehicleRegistrationNumber)
                .map(information::setVehicleRegistrationNumber)
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        // A second subscription on the same field strips all spaces before the lookup check. For
        // example, "AB 12 345" becomes "AB12345", which is looked up if it differs from
        // lastLookedUpPlate.
        disposables.add(textChanges(mETVehicleRegistrationNumber)
                .map(plate -> plate.trim().replace(" ", ""))
                .filter(this::isNewPlate)
                .subscribe(plate -> onPlateEntered(information, plate)));

        // Covers plates shorter than 7 characters, which the typing path never looks up.
        mETVehicleRegistrationNumber.setOnFocusChangeListener((p, focused) -> onPlateFocusChanged(information, p, focused));

        disposables.add(textChanges(mETVehicleBrand)
                .map(information::setVehicleMake)
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        disposables.add(textChanges(mETVehicleModel)
                .map(information::setVehicleModel)
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        disposables.add(textChanges(mETVehicleColour)
                .map(information::setVehicleColour)
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        //endregion

        //region buttons

        disposables.add(mBtnContinue.getClicks()
                .switchMap(this::loadBookingDetails)
                .map(valid -> validateForm(information, valid))
                .filter(ParkingPersonalInformationFragment::isTrue)
                .map(valid -> passState(state, valid))
                .subscribe(this::onContinueClicked));
        //endregion

        //region terms widgets

        disposables.add(mTerms.observeChecked()
                .map(valid -> passInformation(information, valid))
                .compose(validationTransformer())
                .subscribe(validatedConsumer));

        // Links in all four static terms widgets open through openTerms.
        disposables.add(mTerms    .observeUri().subscribe(linkClickConsumer));
        disposables.add(mTermsEmail.observeUri().subscribe(linkClickConsumer));
        disposables.add(mTermsPrivacy.observeUri().subscribe(linkClickConsumer));
        disposables.add(mTermsSaveInformation.observeUri().subscribe(linkClickConsumer));

        //endregion

        addServiceViews(state);

        // When the user is logged in, or the stored phone already contains "+", the separate
        // country code is ignored and the member profile is fetched. Otherwise the form is filled
        // from FormCache alone.
        final IdpBackend idp = IdpBackend.getInstance();

        if (idp.isLoggedIn() || information.getPhone().contains("+")) {
            information.setIgnoresPhoneCountryCode(true);

            // The two-argument subscribe receives a null member on failure. fillFormFromDefaults
            // ignores the error, so fillForm then falls back to the cache branch.
            disposables.add(idp.getMember()
                    .subscribe((formCache, error) -> fillFormFromDefaults(state, formCache, error)));
        } else {
            fillForm(state, null, FormCache.getInstance());
        }
    }

    /**
     * A non-null member fills name, email and phone and drops the country code. The privacy terms
     * are hidden when the member already subscribes to the newsletter. Without a member, name and
     * email come from the cache, and the phone code depends on whether the cached phone includes
     * "+".
     */
    private void fillForm(ParkingBookingState state, AdvantageMember formCache, FormCache fc) {
        if (formCache != null) {
            mETFirstName.setText(formCache.getFirstName());
            mETLastName.setText(formCache.getLastName());
            mETEmail.setText(formCache.getEmailAddress());

            mETPhoneCountryCode.setText("");
            mETPhoneCountryCodePlus.setText(null);

            final ConstraintSet set = new ConstraintSet();

            set.clone(mCardPersonalInformation);
            // A horizontal bias of 0 moves the country code separator to the start side of its
            // constraints, matching the emptied code field.
            set.setHorizontalBias(R.id.parking_personal_information_phone_country_code_separator, 0f);

            set.applyTo(mCardPersonalInformation);

            mETPhone.setText(formCache.getPhoneNumber());

            if(formCache.isNewsletterSubscription()) {
                mTermsPrivacy.setVisibility(View.GONE);
            }
        } else {
            mETFirstName.setText(fc.getFirstName());
            mETLastName.setText(fc.getLastName());
            mETEmail.setText(fc.getEmail());

        // The cached phone decides between the two layouts: one containing "+" is treated as
        // complete, otherwise the cached prefix is used.
        String previousPhone = fc.getPhone();

        if (previousPhone != null && previousPhone.contains("+")) {
            mETPhoneCountryCode.setText("");
            mETPhoneCountryCodePlus.setText(null);

            final ConstraintSet set = new ConstraintSet();

            set.clone(mCardPersonalInformation);
            set.setHorizontalBias(R.id.parking_personal_information_phone_country_code_separator, 0f);

            set.applyTo(mCardPersonalInformation);

            // Marks the information so the emptied country code field is ignored.
            state.getPersonalInformation().setIgnoresPhoneCountryCode(true);
        } else {
            mETPhoneCountryCode.setText(fc.getPhonePrefix());

            // The check runs after setText, so both a null and an empty cached prefix end up with
            // the fixed default code.
            if (mETPhoneCountryCode.getText().length() == 0) {
                mETPhoneCountryCode.setText("45");
            }
        }

        mETPhone.setText(previousPhone);
    }

        // Postal code and city always come from the cache, even when a member profile filled the
        // other fields.
        mETPostalCode.setText(fc.getPostalCode());
        mETCity.setText(fc.getCity());

    final ParkingPersonalInformation personalInformation = state.getPersonalInformation();

    // Country id and code are copied into the information as cached. Only an id of 0 or more also
    // sets the country name and the visible field.
    final int countryId = fc.getParkingCountryId();
    final String countryCode = fc.getCountryCode();
    personalInformation.setCountryId(countryId);
    personalInformation.setCountryCode(countryCode);

        if (countryId >= 0) {
            final String countryName = fc.getCountry();

            personalInformation.setCountry(countryName);
            mETCountry.setText(countryName);
        }

        mETVehicleRegistrationNumber.setText(fc.getVehicleRegistration());
        mETVehicleBrand.setText(fc.getVehicleBrand());
        mETVehicleModel.setText(fc.getVehicleModel());
        mETVehicleColour.setText(fc.getVehicleColour());

        // Ends the loading state started in initView, now that the fields hold their initial
        // values.
        hideLoadingIfNeeded();

        // Records the checkout-initiate analytics event once the form is filled.
        CPHAnalytics.getInstance().post(AnalyticsEvents.event(CPHAnalytics.Affiliation.PARKING, CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.INITIATE).setProduct(AnalyticsEvents.parkingBookingStateEvent(state)));
    }

    /**
     * Builds the service views once from the search result; it returns without doing anything if
     * the fragment has no context. Product services become cards chained between the services
     * header and the personal information header, and the services header is hidden when there are
     * none. Option services become optional checkbox widgets chained between the vehicle card and
     * the main terms.
     */
    private void addServiceViews(ParkingBookingState state) {
        final Context context = getContext();

        if (context == null) {
            return;
        }

        final ParkingServicesSearchResult servicesSearchResult = state.getServicesSearchResult();
        final List<ParkingService> productServices = servicesSearchResult.getProductServices();
        final List<ParkingService> optionServices = servicesSearchResult.getOptionServices();

        if (!productServices.isEmpty()) {
            final int serviceSectionCount = productServices.size();
            final int[] serviceSectionIds = new int[serviceSectionCount];

            for (int i = 0; i < serviceSectionCount; i++) {
                final ParkingService service = productServices.get(i);
                final ParkingServiceCard card = new ParkingServiceCard(context);

                card.setId(ViewCompat.generateViewId());

                // A width of 0 in ConstraintLayout means MATCH_CONSTRAINT; the vertical placement
                // is set afterwards in layoutServiceCards.
                mContentView.addView(card, new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));

                card.bindData(service);

                serviceSectionIds[i] = card.getId();

                disposables.add(card.getServiceClicks().subscribe(this::openServiceDetails));
                disposables.add(card.getVariantClicks().subscribe(it -> onVariantSelected(card, it)));

                // combineLatest rebinds the card whenever the booking details change, using the
                // configuration fetched once.
                if (listener != null) {
                    // we need to bind the selected service to the view (for selected prices and variants)
                    disposables.add(Observable.combineLatest(getServiceConfiguration().toObservable(),
                            listener.getState().map(ParkingBookingState::getBookingDetails),
                            ParkingPersonalInformationFragment::createConfigurationDetails)
                            .subscribe(bookingFetcher -> bindServiceCard(card, service, bookingFetcher)));
                }
            }

            // Read before relayout because ConstraintSet.addToVerticalChain reconnects the
            // header's top to the last card with a zero margin. layoutServiceCards then restores
            // this value.
            final int headerTopMargin = ((ViewGroup.MarginLayoutParams) mTVHeaderPersonalInformation.getLayoutParams()).topMargin;

            TransitionHelper.apply(mContentView, (set, options) -> layoutServiceCards(serviceSectionIds, headerTopMargin, set, options));
        } else {
            mTVHeaderServices.setVisibility(View.GONE);
        }

        if (!optionServices.isEmpty()) {
            final int serviceOptionCount = optionServices.size();
            final int[] optionIds = new int[serviceOptionCount];

            for (int i = 0; i < serviceOptionCount; i++) {
                final ParkingService service = optionServices.get(i);
                final TermsWidget widget = new TermsWidget(context);
                final int widgetId = ViewCompat.generateViewId();

                optionIds[i] = widgetId;

                widget.setId(widgetId);
                widget.setTitle(service.getName());
                widget.setRequired(false);

                // Renders the service description into the widget's text view using the current
                // context.
                service.getDescription(context).insertIntoTextView(widget.getTextView());

                mContentView.addView(widget, new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                // The generated id is the key onContinueClicked later uses to find this widget.
                optionServicesById.put(widgetId, service);

                // Links inside option descriptions open through openLink, not openTerms.
                disposables.add(widget.observeUri().subscribe(uri -> openLink(context, uri)));

                // Keeps the checkbox in step with the booking on every state emission.
                if (listener != null) {
                    disposables.add(listener.getState()
                            .map(ParkingBookingState::getBookingDetails)
                            .subscribe(details -> setOptionChecked(widget, service, details)));
                }
            }

            TransitionHelper.apply(mContentView, (set, options) -> layoutOptionWidgets(optionIds, set, options));
        }
    }

    /**
     * Waits for the first state with a services search result and returns its configuration.
     */
    private Single<ParkingServiceConfiguration> getServiceConfiguration() {
        return this.listener.getState().filter(ParkingBookingState::hasServicesSearchResult).firstOrError().map(ParkingPersonalInformationFragment::getConfiguration2);
    }

    /**
     * Each card is inserted between the previous anchor and the personal information header, then
     * becomes the new top anchor. For cards A and B, the order becomes services header, A, B,
     * personal information header, with mCardSpacing above each card.
     */
    private void layoutServiceCards(int[] serviceSectionIds, int headerTopDistance, ConstraintSet set, TransitionHelper.Options options) {
        int topAnchor = mTVHeaderServices.getId();
        int bottomAnchor = mTVHeaderPersonalInformation.getId();

        for (final int sectionId : serviceSectionIds) {
            set.constrainMinHeight(sectionId, ConstraintSet.MATCH_CONSTRAINT);

            set.addToVerticalChain(sectionId, topAnchor, bottomAnchor);
            set.setMargin(sectionId, ConstraintSet.TOP, mCardSpacing);

            topAnchor = sectionId;
        }

        // Restores the header's original top margin, which chaining reset to zero.
        set.setMargin(mTVHeaderPersonalInformation.getId(), ConstraintSet.TOP, headerTopDistance);
    }

    /**
     * Uses the same insertion pattern as layoutServiceCards, chaining widgets below the vehicle
     * card and above the main terms widget with mTermsSpacing as their margin.
     */
    private void layoutOptionWidgets(int[] optionIds, ConstraintSet set, TransitionHelper.Options options) {
        int topAnchor = mCardVehicleInformation.getId();
        int bottomAnchor = mTerms.getId();

        for (final int id : optionIds) {
            set.constrainMinHeight(id, ConstraintSet.MATCH_CONSTRAINT);

            set.addToVerticalChain(id, topAnchor, bottomAnchor);
            set.setMargin(id, ConstraintSet.TOP, mTermsSpacing);
            set.setMargin(id, ConstraintSet.BOTTOM, mTermsSpacing);

            topAnchor = id;
        }
    }

    private static void openLink(Context context, Uri uri) {
        // Opens the link in a browser with analytics; the static terms instead use
        // Browser.startUrl in openTerms.
        Browser.startWithAnalytics(context, uri.toString(), null);
    }

    private void onVariantSelected(ParkingServiceCard card, ParkingSelectedServiceVariant variant) {
        selectVariant(variant, card);
    }

    private static void bindServiceCard(ParkingServiceCard card, ParkingService service, ConfigurationDetails fetchData) {
        // The selected service is null when the booking does not include this service.
        final ParkingBookingDetails.SelectedService selectedService = fetchData.details.getSelectedServiceForId(service.getId());

        // The variants limit for this service comes from the configuration.
        card.bindSelectedService(selectedService, fetchData.configuration.getServiceVariantsLimit(service.getId()));
    }

    private static void setOptionChecked(TermsWidget termsWidget, ParkingService service, ParkingBookingDetails details) {
        // Checked exactly when the booking holds a selection for this service's id.
        termsWidget.setChecked(details.getSelectedServiceForId(service.getId()) != null);
    }

    /**
     * The validity value is ignored; every validation result triggers a fresh check of vehicle
     * field visibility.
     */
    private void onPersonalInformationChanged(Boolean valid) {
        observeVehicleVisibility();
    }

    private static ConfigurationDetails createConfigurationDetails(ParkingServiceConfiguration configuration, ParkingBookingDetails bookingDetails) {
        return new ConfigurationDetails(configuration, bookingDetails);
    }

    private void setContinueValidated(Boolean valid) {
        Logger2.d("we're validating");
        // The continue button can be null when validation emits while the views are not bound.
        if (mBtnContinue != null) mBtnContinue.setValidated(valid);
    }

    private Observable validateInformation(ParkingPersonalInformation information) {
        // Fetches the car service flag for the booking first, then judges the information against
        // it.
        return bookingDetailsStream().flatMapObservable(bookingDetails -> checkInformationValid(information, bookingDetails));
    }

    /**
     * The information's own validation error wins. If there is none but the main terms are missing
     * or unchecked, the translated terms message is returned. Otherwise the result is null.
     */
    private String getValidationMessage(ParkingPersonalInformation information, boolean bookingDetails) {
        final String error = information.getValidationError(bookingDetails);

        if (error != null) {
            return error;
        }

        if (mTerms == null || !mTerms.isChecked()) {
            return Translations.getInstance().translateResource(R.string.parking_terms_popup_key, R.string.parking_terms_popup);
        }

        return error;
    }

    private Observable<String> textChanges(EditText editText) {
        // Every emitted text is trimmed, so a field holding only spaces reads as an empty string.
        return TextViewBindings.textChanges(editText).map(CharSequence::toString).map(String::trim);
    }

    private boolean isInformationValid(ParkingPersonalInformation information, boolean immediate) {
        // Valid only when the information validates against the car service flag and the main
        // terms widget exists and is checked.
        return information.validate(immediate) && mTerms != null && mTerms.isChecked();
    }

    private Observable validateEachInformation(Observable<ParkingPersonalInformation> informationStream) {
        // switchMap cancels a pending validation when newer information arrives, so only the
        // latest value reaches the button.
        return informationStream.switchMap(this::validateInformation);
    }

    /**
     * Resolves the configuration, then checks whether the booking includes either car service
     * item.
     */
    private Single carServiceSelected(ParkingBookingDetails details) {
        return getServiceConfiguration().map(config -> hasCarService(details, config));
    }

    private Observable checkInformationValid(ParkingPersonalInformation information, Boolean bookingDetails) {
        return Observable.just(isInformationValid(information, bookingDetails));
    }

    private void continueToCheckout(ParkingBookingState bookingState) {
        // Logged-in users have their member profile fetched first so the checkout can carry their
        // customer number.
        if (IdpBackend.getInstance().isLoggedIn()) {
            disposables.add(IdpBackend.getInstance().getMember()
                    .subscribe(authorizedMember -> prepareCheckoutForMember(bookingState, authorizedMember)));
        } else {
            prepareCheckout(bookingState, null);
        }
    }

    private ObservableTransformer<ParkingPersonalInformation, Boolean> validationTransformer() {
        return this::validateEachInformation;
    }

    private Single<Boolean> bookingDetailsStream() {
        // Uses the first state that has booking details and turns it into the car service flag.
        // Validation, the continue click and vehicle visibility all share it.
        return listener
                .getState()
                .filter(ParkingBookingState::hasBookingDetails)
                .firstOrError()
                .map(ParkingBookingState::getBookingDetails)
                .flatMap(this::carServiceSelected);
    }

    private static ParkingServiceConfiguration getConfiguration2(ParkingBookingState it) {
        return it.getServicesSearchResult().getConfiguration();
    }

    private void prepareCheckoutForMember(ParkingBookingState bookingState, AdvantageMember authorizedMember) {
        prepareCheckout(bookingState, authorizedMember);
    }

    /**
     * Looks up two configuration items by type for the current environment and returns true if
     * either one's id is selected. For example, a booking containing only the "carwashV1" item
     * returns true, which hides the optional vehicle group.
     */
    private static Boolean hasCarService(ParkingBookingDetails details, ParkingServiceConfiguration config) {
        ParkingServiceConfiguration.Item carServiceOption = config.getConfigurationForType("carservice", AppConfig.getInstance().environment);
        ParkingServiceConfiguration.Item carServiceProduct = config.getConfigurationForType("carwashV1", AppConfig.getInstance().environment);

        return details.getSelectedServiceForId(carServiceProduct.getId()) != null ||
                details.getSelectedServiceForId(carServiceOption.getId()) != null;
    }

    /**
     * Each call adds a new one-shot subscription, running once per validation result.
     */
    private void observeVehicleVisibility() {
        disposables.add(bookingDetailsStream().subscribe(this::setOptionalVehicleVisible));
    }

    /**
     * Sets the membership id from the member, or null when no member is given. It saves the form
     * when requested, then starts payment; payment errors go to errorHandler.
     */
    private void prepareCheckout(ParkingBookingState bookingState, AdvantageMember authorizedMember) {
        final ParkingPersonalInformation information = bookingState.getPersonalInformation();

        information.setMembershipID(authorizedMember != null ? authorizedMember.getCustomerNumber() : null);

        // When the save checkbox is checked, every field is stored so the next booking can be
        // prefilled by fillForm.
        if (mTermsSaveInformation.isChecked()) {
            final FormCache formCache = FormCache.getInstance();

            // Every field is written from this booking, so no value from an earlier save survives.
            formCache.beginEdit();
            formCache.setFirstName(information.getFirstName());
            formCache.setLastName(information.getLastName());
            formCache.setEmail(information.getEmail());
            formCache.setPhone(information.getPhone());
            formCache.setPhonePrefix(information.getPhoneCountryCode());
            formCache.setPostalCode(information.getPostcode());
            formCache.setCity(information.getTown());
            formCache.setCountry(information.getCountry());
            formCache.setCountryCode(information.getCountryCode());
            formCache.setParkingCountryId(information.getCountryId());
            formCache.setVehicleRegistration(information.getVehicleRegistrationNumber());
            formCache.setVehicleBrand(information.getVehicleMake());
            formCache.setVehicleModel(information.getVehicleModel());
            formCache.setVehicleColour(information.getVehicleColour());
            formCache.applyEdit();
        }

        disposables.add(ParkingBookingRepository.getInstance()
                .startPayment(bookingState)
                .subscribe(this::startCheckout, errorHandler));
    }

    private void setOptionalVehicleVisible(Boolean carServiceSelected) {
        if (mGroupVehicleInformationOptional != null) {
            // GONE when a car service is selected, VISIBLE otherwise.
            mGroupVehicleInformationOptional.setVisibility(carServiceSelected ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The plate is recorded before the request, so the same plate is not retried even if the
     * lookup fails. The vehicle fields stay disabled until doFinally runs, whether the lookup
     * succeeds, fails or is disposed. A failure shows the not-found message.
     */
    private void lookupLicensePlate(String plate, ParkingPersonalInformation information) {
        lastLookedUpPlate = plate;

        mETVehicleRegistrationNumberSpinner.setVisibility(View.VISIBLE);

        mETVehicleRegistrationNumber.setEnabled(false);
        mETVehicleBrand.setEnabled(false);
        mETVehicleModel.setEnabled(false);
        mETVehicleColour.setEnabled(false);

        disposables.add(ParkingBookingRepository.getInstance()
                .searchLicensePlate(plate)
                .doFinally(ParkingPersonalInformationFragment.this::unlockVehicleFields)
                .subscribe(
                        licensePlate -> fillVehicleFromPlate(information, licensePlate),
                        ignored -> showPlateNotFound(plate, ignored)));
    }

    private void unlockVehicleFields() {
        // Runs from doFinally after every lookup, before the spinner is hidden and the fields are
        // re-enabled.
        navigateBack();

        mETVehicleRegistrationNumberSpinner.setVisibility(View.GONE);

        mETVehicleRegistrationNumber.setEnabled(true);
        mETVehicleBrand.setEnabled(true);
        mETVehicleModel.setEnabled(true);
        mETVehicleColour.setEnabled(true);
    }

    /**
     * Writes the looked-up make, model and colour into the information and the fields. Setting the
     * text fires the field bindings, which store the same values again and revalidate.
     */
    private void fillVehicleFromPlate(ParkingPersonalInformation information, ParkingLicensePlate licensePlate) {
        information.setVehicleMake(licensePlate.getMake());
        information.setVehicleModel(licensePlate.getModel());
        information.setVehicleColour(licensePlate.getColor());

        mETVehicleBrand.setText(licensePlate.getMake());
        mETVehicleModel.setText(licensePlate.getModel());
        mETVehicleColour.setText(licensePlate.getColor());
    }

    private void showPlateNotFound(String plate, Throwable throwable) {
        showErrorMessage(Translations.getInstance().translateResource(R.string.parking_vehicle_information_license_plate_not_found_error_key,
                R.string.parking_vehicle_information_license_plate_not_found_error
        ).replace("[PLATE]", plate));
    }

    private void startCheckout(CheckoutState<ParkingBookingState, BamboraPaymentInfo> checkoutState) {
        // Stores the privacy checkbox in user preferences before handing off to CheckoutActivity.
        // The result returns under REQUEST_CODE_CHECKOUT.
        final SharedPreferences preferences = AppPreferences.getInstance().getUserDataPreferences();

        preferences.edit()
                .putBoolean("CPHAccountNewsletterAcceptanceStatus", mTermsPrivacy.isChecked())
                .apply();

        CheckoutActivity.start(this, REQUEST_CODE_CHECKOUT, checkoutState);
    }

    /**
     * Drops the validity flag and returns the state captured in bindForm, so the click chain can
     * end in onContinueClicked.
     */
    private static ParkingBookingState passState(ParkingBookingState state, Boolean valid) {
        return state;
    }

    private void fillFormFromDefaults(ParkingBookingState state, AdvantageMember formCache, Throwable throwable) {
        // The error is ignored; a failed member fetch arrives here with a null member, so fillForm
        // uses the cached values.
        fillForm(state, formCache, FormCache.getInstance());
    }

    private static void hideCardLoadingOnError(ParkingServiceCard card, Throwable throwable) {
        card.setLoading(false);
    }

    /**
     * Runs on subscription, so the card shows loading before the variant request starts.
     */
    private static void showCardLoading(ParkingServiceCard card, Disposable bookingResponse) {
        card.setLoading(true);
    }

    private static void hideCardLoading(ParkingServiceCard card) {
        card.setLoading(false);
    }

    private static void showError(ParkingPersonalInformationFragment fragment, Throwable Value) {
        fragment.reportError(Value);
    }

    private static boolean isTrue(Boolean valid) {
        // Unboxes the flag for filter; validateForm always returns a non-null value.
        return valid;
    }

    /**
     * Keeps the information unchanged and drops the country text, so the country field only
     * triggers revalidation.
     */
    private static ParkingPersonalInformation keepInformation(ParkingPersonalInformation information, String view) {
        return information;
    }

    /**
     * Reorders the arguments so the lambda in onActivityResult can pass the country first.
     */
    private static ParkingPersonalInformation setCountry(ParkingCountry it, ParkingPersonalInformation information) {
        return information.setCountry(it);
    }

    private void openTerms(Uri uri) {
        // Static terms links open through Browser.startUrl with the fragment's current context.
        Browser.startUrl(getContext(), uri.toString());
    }

    /**
     * Keeps the information and drops the checkbox state, which validation reads directly from
     * mTerms.
     */
    private static ParkingPersonalInformation passInformation(ParkingPersonalInformation information, Boolean valid) {
        return information;
    }
}
