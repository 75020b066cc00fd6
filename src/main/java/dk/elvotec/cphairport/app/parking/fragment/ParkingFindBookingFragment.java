/*
 * Lets the user look up a parking booking by reference and email, or have a confirmation resent to
 * an email address. Text changes in the input fields recompute whether each button is enabled.
 * Clicks start a repository request with the loading state on. A successful request reports
 * RESULT_OK to the target fragment and pops this one. A logged-in account's email is copied into
 * both email fields at start.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import com.jakewharton.rxbinding3.widget.RxTextView;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.model.advantage.AdvantageAccountInfo;
import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.util.EmailValidator;

import app.translations.Translations;

import com.jakewharton.rxbinding3.view.RxView;

import app.idp.IdpBackend;

import app.parking2.ParkingBookingRepository;

import kotlin.Unit;

import io.reactivex.functions.Consumer;

public class ParkingFindBookingFragment extends BaseFragment<BaseFragment.FragmentListener> {

    @BindView(R.id.parking_find_booking_reference)
    EditText mETBookingReference;

    @BindView(R.id.parking_find_booking_booking_email)
    EditText mETBookingEmail;

    @BindView(R.id.parking_find_booking_booking_button_search)
    Button mBtnFindBooking;


    @BindView(R.id.parking_find_booking_email)
    EditText mETEmailReminder;

    @BindView(R.id.parking_find_booking_email_button_send)
    Button mBtnSendEmailReminder;



    private final Consumer<Boolean> findEnabledConsumer = this::setFindButtonEnabled;
    private final Consumer<Boolean> reminderEnabledConsumer = this::setReminderButtonEnabled;


    @Override
    protected void initView(View view, Context context, Bundle savedInstanceState, Bundle viewState) {
        setLoading3(false);

        // Both booking streams feed the same consumer, and each mapper ignores the emitted text
        // and rechecks both fields. The button state therefore reflects reference and email
        // together, whichever field changed. RxTextView.textChanges also emits the current text on
        // subscribe, so the buttons start in the right state.
        disposables.add(RxTextView.textChanges(mETBookingReference)
                .map(this::canFindBooking)
                .subscribe(findEnabledConsumer)
        );

        disposables.add(RxTextView.textChanges(mETBookingEmail)
                .map(this::canFindBookingByEmail)
                .subscribe(findEnabledConsumer)
        );

        disposables.add(RxTextView.textChanges(mETEmailReminder)
                .map(this::isReminderInputValid)
                .subscribe(reminderEnabledConsumer)
        );

        // The find click does not recheck the input; it relies on the button being disabled while
        // the form is invalid.
        disposables.add(RxView.clicks(mBtnFindBooking)
                .subscribe(this::onFindClicked)
        );

        // The click is mapped to the field's text and dropped unless EmailValidator accepts it, so
        // an invalid address sends nothing.
        disposables.add(RxView.clicks(mBtnSendEmailReminder)
                .map(this::getReminderEmail)
                .filter(EmailValidator::isValid)
                .subscribe(this::sendEmailReminder)
        );

        // setText here fires the text-change streams above, so a prefilled email also updates the
        // buttons.
        IdpBackend idp = IdpBackend.getInstance();
        if (idp.isLoggedIn()) {
            AdvantageAccountInfo ai = idp.getAccountInfo();
            if (ai != null) {
                mETBookingEmail.setText(ai.getEmailAddress());
                mETEmailReminder.setText(ai.getEmailAddress());
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_parking_find_booking;
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        return CPHAnalytics.Screen.PARKING_FIND_RESERVATION;
    }





    private Boolean canFindBooking(final CharSequence text) {
        return hasValidBookingInput();
    }

    private Boolean canFindBookingByEmail(final CharSequence text) {
        return hasValidBookingInput();
    }

    private Boolean isReminderInputValid(final CharSequence text) {
        return hasValidReminderEmail();
    }


    private void onFindClicked(final Unit event) {
        if (mETBookingReference != null && mETBookingEmail != null) {
            findBooking(
                    mETBookingReference.getText().toString(),
                    mETBookingEmail.getText().toString()
            );
        }
    }

    private String getReminderEmail(final Unit event) {
        return mETEmailReminder.getText().toString();
    }


    private void setFindButtonEnabled(Boolean enabled) {
        if (mBtnFindBooking != null) {
            mBtnFindBooking.setEnabled(enabled);
        }
    }

    private void setReminderButtonEnabled(Boolean enabled) {
        if (null != mBtnSendEmailReminder) {
            mBtnSendEmailReminder.setEnabled(enabled);
        }
    }

    private void findBooking(String referenceNumber, String email) {
        navigateBack();

        setLoading3(true);

        // Errors go to the inherited errorHandler. Success ignores the returned booking and only
        // finishes.
        disposables.add(ParkingBookingRepository.getInstance()
                .findBookingByReference(referenceNumber, email)
                .subscribe(this::onBookingFound, errorHandler));
    }

    private void sendEmailReminder(String email) {
        navigateBack();

        setLoading3(true);

        disposables.add(ParkingBookingRepository.getInstance()
                .resendConfirmationByEmail(email)
                .subscribe(() -> onReminderSent(email), errorHandler));
    }

    private void onBookingFound(ParkingBookingDetails booking) {
        finishWithResult();
    }

    /**
     * The message replaces the first "%@" in the translated text with the address. The fragment
     * finishes only when the alert's callback runs, and not at all if no listener is attached.
     */
    private void onReminderSent(String email) {
        FragmentListener listener = this.listener;

        if (null != listener) {

            listener.showAlert(
                    Translations.getInstance().translateResource(
                            R.string.parking_find_booking_email_reminder_sent_key,
                            R.string.parking_find_booking_email_reminder_sent)
                            .replaceFirst("%@", email),
                    false,
                    this::finishWithResult);
        }
    }

    /**
     * A missing target only skips the result; the fragment is popped either way, and the result
     * carries no data.
     */
    private void finishWithResult() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
        popFragment();
    }


    /**
     * Needs a non-empty reference and an email that EmailValidator accepts. The null checks cover
     * views whose bindings were cleared.
     */
    private boolean hasValidBookingInput() {
        return null != mETBookingReference
                && !TextUtils.isEmpty(mETBookingReference.getText())
                && null != mETBookingEmail
                && EmailValidator.isValid(mETBookingEmail.getText().toString());
    }

    private boolean hasValidReminderEmail() {
        return null != mETEmailReminder && EmailValidator.isValid(mETEmailReminder.getText().toString());
    }
}
