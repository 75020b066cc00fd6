/*
 * Collects the buyer's e-mail, name and phone and, for delivery orders, a booking number, flight
 * number and departure date, then drives the checkout through ShopCart. Loading stays visible
 * until the cart is initialized. When loading is first hidden, the fields are filled from the
 * logged-in member or the stored customer and the cart. Each text change re-validates the form
 * silently to enable or disable the continue button. Submitting re-validates with error messages,
 * then runs a serial Executor: save the customer if changed, validate the ticket for delivery,
 * create the checkout. Its completion either finalizes pickup orders through
 * CheckoutFinalizedCallback or opens ShopCheckoutAddressFragment for delivery.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;

import app.startup.AppConfig;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.fragment.CalendarFragment;
import dk.elvotec.cphairport.app.common.widget.ExpandingFloaterButton;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.advantage.AdvantageMember;
import dk.elvotec.cphairport.model.shop.ShopCustomer;
import dk.elvotec.cphairport.util.EmailValidator;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.executor.Executor;

import app.idp.IdpBackend;

import java.util.Date;
import java.util.regex.Pattern;

import logging.Logger2;

import navigation.FragmentTransitionListener;

import org.joda.time.DateTime;

import ui.gesture.SimpleTextWatcher;

import app.translations.Translations;

public class ShopCheckoutPersonalInformationFragment extends BaseFragment<ShopCheckoutPersonalInformationFragment.CheckoutHost> implements ShopCart.StateListener, ListeningScrollView.ScrollListener {
   /**
    * The empty lookbehind and lookahead make the six alphanumerics the whole input. For example,
    * "ABCDEF" passes, while "ABC-DE" and "ABCDEFG" fail.
    */
   private static final Pattern BOOKING_NUMBER_PATTERN = Pattern.compile("(?<!.)[a-zA-Z0-9]{6}(?!.)");
   /**
    * Same anchoring as the booking number, but 3 to 12 letters or digits, so "AB1234" passes and
    * "AB" fails.
    */
   private static final Pattern FLIGHT_NUMBER_PATTERN = Pattern.compile("(?<!.)[a-zA-Z0-9]{3,12}(?!.)");
   @BindDimen(R.dimen.floater_bottom_expand_margin)
   int mBottomExpandMargin;
   @BindView(R.id.shop_checkout_continue_button)
   ExpandingFloaterButton mBtnContinue;
   @BindView(R.id.shop_checkout_booking_and_flight_no_card)
   CardLayout mCardBookingAndFlightNo;
   @BindView(R.id.shop_checkout_personal_information_card)
   CardLayout mCardPersonalInformation;
   @BindColor(R.color.cph_text_disabled)
   int mColorDeactivated;
   @BindView(R.id.shop_checkout_booking_number)
   EditText mETBookingNumber;
   @BindView(R.id.shop_checkout_personal_information_email)
   EditText mETEmail;
   @BindView(R.id.shop_checkout_personal_information_first_name)
   EditText mETFirstName;
   @BindView(R.id.shop_checkout_flight_date)
   EditText mETFlightDate;
   @BindView(R.id.shop_checkout_flight_number)
   EditText mETFlightNumber;
   @BindView(R.id.shop_checkout_personal_information_last_name)
   EditText mETLastName;
   @BindView(R.id.shop_checkout_personal_information_phone)
   EditText mETPhone;
   @BindView(R.id.shop_checkout_personal_information_phone_country_code)
   EditText mETPhoneCountryCode;
   @BindView(R.id.scroll_view)
   ListeningScrollView mScrollView;
   @BindView(R.id.shop_checkout_booking_and_flight_no_header)
   TextView mTVBookingAndFlightNoHeader;
   @BindView(R.id.shop_checkout_booking_and_flight_no_info)
   TextView mTVBookingAndFlightNoInfo;
   @BindView(R.id.shop_checkout_booking_and_flight_no_required)
   TextView mTVBookingAndFlightNoRequired;
   /**
    * Guards onLoadingHidden so populateFields and the progress analytics event run only on the
    * first hide.
    */
   private boolean dataLoaded;
   /**
    * Set only through showDepartureDate, saved and restored across instance state, and required by
    * validateForm for delivery orders.
    */
   private Date departureDate;
   /**
    * Cached result of the last silent validation, pushed to the continue button by
    * updateContinueButton.
    */
   private boolean formValid;
   /**
    * Shared by all eight input fields, including the read-only flight date, so setting a date
    * through showDepartureDate also triggers re-validation.
    */
   private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
         ShopCheckoutPersonalInformationFragment.this.refreshValidation();
      }
   };

   private static void onTicketValidated(Executor.ResultListener resultListener) {
      resultListener.onResult(true);
   }

   private static void onCustomerSaved(Executor.ResultListener resultListener) {
      resultListener.onResult(true);
   }

   /**
    * The created checkout object is ignored; the action always reports success once the cart calls
    * back.
    */
   private static void createCheckout(ShopCart cart, Executor executor, Executor.ResultListener resultListener) {
      cart.createCheckout(checkout -> resultListener.onResult(true));
   }

   /**
    * Uses the ShopCart singleton rather than a passed cart, and reports success when setCustomer
    * calls back.
    */
   private static void saveCustomer(ShopCustomer customer, Executor executor, Executor.ResultListener resultListener) {
      ShopCart.getInstance().setCustomer(customer, () -> ShopCheckoutPersonalInformationFragment.onCustomerSaved(resultListener));
   }

   // Debug builds only: fills the booking fields with sample data.
   private boolean fillTestData(View view) {
      this.mETBookingNumber.setText("ABCDEF");
      this.mETFlightNumber.setText("AB1234");
      this.showDepartureDate(DateTime.now().plusDays(7).toDate());
      return false;
   }

   /**
    * Subscription is added to disposables so it is tied to the fragment's lifetime; the member
    * fills and locks the name and e-mail fields.
    */
   private void loadAdvantageMember() {
      this.disposables.add(IdpBackend.getInstance().getMember().subscribe(member -> this.fillMemberFields(member)));
   }

   private void onContinueClicked(View view) {
      this.submit();
   }

   /**
    * Only events of type 1 reload the member; other event types are ignored.
    */
   private void onLoginEvent(IdpBackend.LoginEvent event) {
      if (event.type == 1) {
         this.loadAdvantageMember();
      }

   }

   /**
    * Opens CalendarFragment modally with request code 2346 and the time picker off; the chosen
    * date returns through onActivityResult as "result_date".
    */
   private void openDatePicker(Date selectedDate, View view) {
      FragmentListener listener = this.listener;
      if (listener != null) {
         ((CheckoutHost) listener).getHost().getNavigator().navigate().show(CalendarFragment.class).modal().putString("arg_header", Translations.getInstance().translateResource(R.string.shop_cart_date_time_pickup_header_key, R.string.shop_cart_date_time_pickup_header)).putInt("arg_lead-time", 0).putInt("arg_trail-time", 525600).putSerializable("arg_selected-date", selectedDate).putBoolean("arg_show_time_picker", false).putString("arg_screen-name", "Shop Checkout Choose departure date").startForResult(this, 2346);
      }
   }

   /**
    * Runs once, after loading is hidden. A logged-in user's fields come asynchronously from the
    * member; otherwise they come from the cart's stored customer. The booking fields are hidden
    * for pickup and filled from the cart for delivery. Validation is refreshed at the end so the
    * button reflects the prefilled values.
    */
   private void populateFields() {
      ShopCart cart = ShopCart.getInstance();
      if (IdpBackend.getInstance().isLoggedIn()) {
         this.loadAdvantageMember();
      } else {
         ShopCustomer customer = cart.getCustomer();
         if (customer != null) {
            this.mETEmail.setText(customer.getEmailAddress());
            this.mETFirstName.setText(customer.getFirstName());
            this.mETLastName.setText(customer.getLastName());
            String phone = customer.getPhone();
            // The country-code field is fixed to "45" in initView, so the prefix is removed to
            // avoid repeating it. For example, "+4512345678" becomes "12345678".
            if (phone != null && phone.startsWith("+45")) {
               phone = phone.replace("+45", "");
            }

            this.mETPhone.setText(phone);
         }
      }

      // setVisibility(8) is View.GONE, so the header, the notes and the card take no space for
      // pickup orders.
      if (cart.getRetrieval() == ShopCart.Retrieval.PICKUP) {
         this.mTVBookingAndFlightNoHeader.setVisibility(8);
         this.mTVBookingAndFlightNoRequired.setVisibility(8);
         this.mTVBookingAndFlightNoInfo.setVisibility(8);
         this.mCardBookingAndFlightNo.setVisibility(8);
      } else {
         if (AppConfig.isDebug()) {
            this.mTVBookingAndFlightNoInfo.setOnLongClickListener(view -> this.fillTestData(view));
         }

         this.mETBookingNumber.setText(cart.getBookingNumber());
         this.mETFlightNumber.setText(cart.getFlightNumber());
         Date storedDate = cart.getDepartureDate();
         if (storedDate != null) {
            this.showDepartureDate(storedDate);
         }

         // The lambda captures the date read from the cart here, so the picker opens on that value
         // and not on one chosen later in this session.
         this.mETFlightDate.setOnClickListener(view -> this.openDatePicker(storedDate, view));
      }

      this.refreshValidation();
   }

   private void refreshValidation() {
      // Passes false so typing never pops error messages; only submit shows them.
      this.formValid = this.validateForm(false);
      this.updateContinueButton();
   }

   /**
    * Empty booking and flight texts are stored as null rather than "". The departure date is
    * stored as is, which may be null. Customer fields are not written here; submit handles them.
    */
   private void saveToCart() {
      ShopCart cart = ShopCart.getInstance();
      String bookingNumber = this.textOf(this.mETBookingNumber);
      String flightNumberOrNull = null;
      if (TextUtils.isEmpty(bookingNumber)) {
         bookingNumber = null;
      }

      cart.setBookingNumber(bookingNumber);
      String flightNumber = this.textOf(this.mETFlightNumber);
      if (!TextUtils.isEmpty(flightNumber)) {
         flightNumberOrNull = flightNumber;
      }

      cart.setFlightNumber(flightNumberOrNull);
      cart.setDepartureDate(this.departureDate);
   }

   private void showDepartureDate(Date date) {
      // Does nothing once the view is gone, so a date delivered after onDestroyView is neither
      // kept nor shown.
      if (this.mETFlightDate != null) {
         this.departureDate = date;
         this.mETFlightDate.setText(FormatUtils.formatMediumDate(new DateTime(date)));
      }

   }

   private void showError(int keyRes, int fallbackRes) {
      // A null or empty translation shows nothing, and so does a missing host.
      String message = Translations.getInstance().translateResource(keyRes, fallbackRes);
      if (!TextUtils.isEmpty(message)) {
         FragmentListener listener = this.listener;
         if (listener != null) {
            ((CheckoutHost) listener).showMessage(message);
         }
      }

   }

   /**
    * Validation with messages runs first, and loading is shown only if the form passes. The
    * customer action is added only when the typed customer differs from the cart's. The ticket
    * action is added only for delivery. The checkout is always created, and finalizeCheckout runs
    * when the executor concludes.
    */
   private void submit() {
      FragmentListener listener = this.listener;
      if (listener != null) {
         ((CheckoutHost) listener).onBack();
      }

      if (this.validateForm(true)) {
         this.setLoading3(true);
         final ShopCart cart = ShopCart.getInstance();
         final String email = this.textOf(this.mETEmail);
         final String firstName = this.textOf(this.mETFirstName);
         final String lastName = this.textOf(this.mETLastName);
         String countryCode = this.textOf(this.mETPhoneCountryCode);
         String phoneNumber = this.textOf(this.mETPhone);
         String phone;
         // The number is built only when both parts are present and the local part has at least
         // three characters. For example, "45" and "12345678" give "+4512345678"; "45" and "12"
         // give a null phone.
         if (countryCode.length() > 0 && phoneNumber.length() > 2) {
            phone = String.format("+%s%s", new Object[]{countryCode, phoneNumber});
         } else {
            phone = null;
         }

         final ShopCustomer customer = new ShopCustomer(firstName, lastName, email, phone);
         // Actions run in the order they are added below, so the customer is saved before the
         // ticket is validated, and both happen before the checkout is created.
         Executor executor = Executor.serial().setCancelOnFailure(true).setConcludeOnCancel(false);
         if (!ShopCustomer.equals(customer, cart.getCustomer())) {
            if (IdpBackend.getInstance().isLoggedIn() && IdpBackend.getInstance().getAccountInfo() != null) {
               // The account id is attached only when a user is logged in and account info is
               // available.
               customer.setUserAccountId(IdpBackend.getInstance().getAccountInfo().getUserAccountId());
            }

            executor.addAction((actionExecutor, resultListener) -> ShopCheckoutPersonalInformationFragment.saveCustomer(customer, actionExecutor, resultListener));
         }

         if (cart.getRetrieval() == ShopCart.Retrieval.DELIVERY) {
            final String flightNumber = this.textOf(this.mETFlightNumber);
            // Both values are read on submit, so later edits do not affect the queued validation.
            final String bookingNumber = this.textOf(this.mETBookingNumber);
            executor.addAction((actionExecutor, resultListener) -> this.validateTicket(cart, flightNumber, lastName, bookingNumber, actionExecutor, resultListener));
         }

         executor.addAction((actionExecutor, resultListener) -> ShopCheckoutPersonalInformationFragment.createCheckout(cart, actionExecutor, resultListener));
         executor.execute(concludedExecutor -> this.finalizeCheckout(cart, concludedExecutor));
      }
   }

   /**
    * Never returns null: a missing field or text gives "", and other text is trimmed, so "  Jo "
    * counts as two characters.
    */
   private String textOf(EditText editText) {
      if (editText != null && editText.getText() != null) {
         return editText.getText().toString().trim();
      } else {
         return "";
      }
   }

   private void updateContinueButton() {
      ExpandingFloaterButton button = this.mBtnContinue;
      if (button != null) {
         button.setValidated(this.formValid);
      }

   }

   /**
    * Checks run in this fixed order and stop at the first failure, so at most one message is
    * shown. The order is: view exists, e-mail, first name and last name of at least two trimmed
    * characters each. For delivery it then checks the booking number, flight number and a set
    * departure date. Pickup orders skip the last three.
    */
   private boolean validateForm(boolean showErrors) {
      if (!this.isViewCreated()) {
         return false;
      } else if (!EmailValidator.isValid(this.textOf(this.mETEmail))) {
         if (showErrors) {
            this.showError(R.string.invalid_email_key, R.string.invalid_email);
         }

         return false;
      } else if (this.textOf(this.mETFirstName).length() < 2) {
         if (showErrors) {
            this.showError(R.string.invalid_first_name_key, R.string.invalid_first_name);
         }

         return false;
      } else if (this.textOf(this.mETLastName).length() < 2) {
         if (showErrors) {
            this.showError(R.string.invalid_last_name_key, R.string.invalid_last_name);
         }

         return false;
      } else {
         if (ShopCart.getInstance().getRetrieval() == ShopCart.Retrieval.DELIVERY) {
            if (!BOOKING_NUMBER_PATTERN.matcher(this.textOf(this.mETBookingNumber)).matches()) {
               if (showErrors) {
                  this.showError(R.string.shop_checkout_error_invalid_booking_number_key, R.string.shop_checkout_error_invalid_booking_number);
               }

               return false;
            }

            if (!FLIGHT_NUMBER_PATTERN.matcher(this.textOf(this.mETFlightNumber)).matches()) {
               if (showErrors) {
                  this.showError(R.string.shop_checkout_error_invalid_flight_number_key, R.string.shop_checkout_error_invalid_flight_number);
               }

               return false;
            }

            if (this.departureDate == null) {
               if (showErrors) {
                  this.showError(R.string.shop_checkout_error_invalid_departure_date_key, R.string.shop_checkout_error_invalid_departure_date);
               }

               return false;
            }
         }

         return true;
      }
   }

   /**
    * PICKUP finalizes the order, and its result reaches the callback and then onActivityResult
    * with code 135. DELIVERY only navigates on to the address step. Any other value is logged and
    * nothing happens.
    */
   private void finalizeCheckout(ShopCart cart, Executor executor) {
      switch (cart.getRetrieval()) {
         case PICKUP:
            cart.finalizeCheckout(new CheckoutFinalizedCallback(this));
            break;
         case DELIVERY:
            FragmentListener listener = this.listener;
            if (listener != null) {
               ((CheckoutHost) listener).getHost().getNavigator().navigate().show(ShopCheckoutAddressFragment.class);
            }
            break;
         default:
            Logger2.log("Shop cart retrieval was undefined");
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Handles the two request codes this fragment starts: 135 from CheckoutFinalizedCallback and
      // 2346 from openDatePicker.
      if (requestCode != 135) {
         // A result of -1 (RESULT_OK) from the calendar carries the date, which showDepartureDate
         // stores and displays.
         if (requestCode == 2346 && resultCode == -1) {
            Date date = (Date) data.getSerializableExtra("result_date");
            this.showDepartureDate(date);
         }
      } else {
         // A result of -1 (RESULT_OK) passes the order id to the host. A result of 0
         // (RESULT_CANCELED) hides the loading shown since submit, so the form can be used again.
         if (resultCode == -1) {
            FragmentListener listener = this.listener;
            if (listener != null) {
               ((CheckoutHost) listener).onOrderIdReceived(data.getStringExtra("result_data"));
            }
         } else if (resultCode == 0) {
            this.hideLoadingIfNeeded();
         }

      }
   }

   @Override
   public void onDestroyView() {
      // Pairs with the registration in initView; the cart would otherwise keep calling a fragment
      // whose view is gone.
      ShopCart.getInstance().unregisterStateListener(this);
      super.onDestroyView();
   }

   @Override
   protected boolean isLoadingEnabled() {
      // Loading is only shown while the cart singleton is still initializing.
      return ShopCart.getInstance().isInitialized();
   }

   @Override
   protected void hideLoadingIfNeeded() {
      // Overridden so CheckoutFinalizedCallback, in this package, can call it.
      super.hideLoadingIfNeeded();
   }

   @Override
   protected void onBackRequested() {
      // Keeps the booking, flight and date entries in the cart when the user goes back, and only
      // then tells the host the input is committed.
      this.saveToCart();
      FragmentListener listener = this.listener;
      if (listener != null) {
         ((CheckoutHost) listener).onInputCommitted();
      }

   }

   @Override
   protected void onLoadingHidden(boolean animate) {
      // The first hide populates the fields and posts checkout progress at position 2. Every hide
      // refreshes the button.
      if (!this.dataLoaded) {
         this.dataLoaded = true;
         this.populateFields();
         CPHAnalytics.getInstance().post(AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.PROGRESS).setProgress(AnalyticsEvents.position(2)));
      }

      this.updateContinueButton();
   }

   @Override
   public void onRegisterTransition(FragmentTransitionListener transitionListener) {
      super.onRegisterTransition(transitionListener);
      // Hides loading once a transition is registered, which also triggers onLoadingHidden if it
      // was showing.
      this.hideLoadingIfNeeded();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      // Only a non-null date is saved; initView reads the same key back.
      Date date = this.departureDate;
      if (date != null) {
         outState.putSerializable("state_departure_date", date);
      }

      super.onSaveInstanceState(outState);
   }

   @Override
   public void onScrollChanged(ListeningScrollView scrollView, int x, int oldX, int y, int oldY) {
      // Only the start of a drag matters here (onScrolled).
   }

   @Override
   public void onScrolled(int scrollY) {
      FragmentListener listener = this.listener;
      if (listener != null) {
         ((CheckoutHost) listener).onBack();
      }

   }

   @Override
   public void onShopCartDeletedLocal() {
   }

   @Override
   public void onShopCartInitialized(ShopCart cart) {
      // Called for carts that were not initialized in initView, ending the loading shown there.
      this.hideLoadingIfNeeded();
   }

   @Override
   public void onShopCartSynced(ShopCart cart) {
   }

   @Override
   public void onShopCartUnsynced(ShopCart cart) {
   }

   @Override
   protected boolean shouldShowLoadingOnCreate() {
      return true;
   }

   private void fillMemberFields(AdvantageMember member) {
      // The member may arrive after the view is destroyed, so fields are touched only while it
      // exists.
      if (this.isViewCreated()) {
         // The e-mail and names come from the member, and the fields are made unfocusable and
         // greyed out so they cannot be edited. The phone field stays editable.
         this.mETEmail.setText(member.getEmailAddress());
         this.mETEmail.setTextIsSelectable(false);
         this.mETEmail.setFocusable(false);
         this.mETEmail.setTextColor(this.mColorDeactivated);
         this.mETFirstName.setText(member.getFirstName());
         this.mETFirstName.setTextIsSelectable(false);
         this.mETFirstName.setFocusable(false);
         this.mETFirstName.setTextColor(this.mColorDeactivated);
         this.mETLastName.setText(member.getLastName());
         this.mETLastName.setTextIsSelectable(false);
         this.mETLastName.setFocusable(false);
         this.mETLastName.setTextColor(this.mColorDeactivated);
      }
   }

   private void validateTicket(ShopCart cart, String flightNumber, String lastName, String bookingNumber, Executor executor, final Executor.ResultListener resultListener) {
      // Uses the fragment's current departure date rather than a value captured at submit, and
      // always reports success once the cart calls back.
      cart.setTicketValidation(flightNumber, this.departureDate, lastName, bookingNumber, () -> ShopCheckoutPersonalInformationFragment.onTicketValidated(resultListener));
   }

   @Override
   protected int getLayoutRes() {
      return R.layout.fragment_shop_checkout_personal_information;
   }

   @Override
   protected void initView(View view, Context context, Bundle arguments, Bundle savedInstanceState) {
      // Restores the date before populateFields runs; a date stored in the cart will replace it
      // when the fields are populated.
      if (savedInstanceState != null) {
         this.departureDate = (Date) savedInstanceState.getSerializable("state_departure_date");
      }

      // Set before the listeners are attached, so this does not trigger validation.
      this.mETPhoneCountryCode.setText("45");
      ShopCart cart = ShopCart.getInstance();
      // A ready cart skips loading. Otherwise the fragment listens for onShopCartInitialized to
      // hide the loading later.
      if (cart.isInitialized()) {
         this.setLoading3(false);
      } else {
         this.setLoading3(true);
         cart.registerStateListener(this);
      }

      this.disposables.add(IdpBackend.getInstance().getEvents().subscribe(event -> this.onLoginEvent(event)));
      this.mETEmail.addTextChangedListener(this.textWatcher);
      this.mETFirstName.addTextChangedListener(this.textWatcher);
      this.mETLastName.addTextChangedListener(this.textWatcher);
      this.mETPhone.addTextChangedListener(this.textWatcher);
      this.mETPhoneCountryCode.addTextChangedListener(this.textWatcher);
      this.mETBookingNumber.addTextChangedListener(this.textWatcher);
      this.mETFlightNumber.addTextChangedListener(this.textWatcher);
      this.mETFlightDate.addTextChangedListener(this.textWatcher);
      this.mBtnContinue.attachToScrollView(this.mScrollView, this.mBottomExpandMargin);
      this.mBtnContinue.setOnClickListener(clickedView -> this.onContinueClicked(clickedView));
      this.mScrollView.addScrollListener(this);
   }

   /**
    * Host the fragment casts its listener to. It receives the committed input when the user goes
    * back and the order id after a successful checkout activity.
    */
   public interface CheckoutHost extends BaseFragment.FragmentListener {
      void onInputCommitted();

      void onOrderIdReceived(String orderId);
   }
}
