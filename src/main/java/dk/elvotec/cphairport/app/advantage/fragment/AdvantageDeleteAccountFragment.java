/*
 * Shows the account-deletion screen, whose texts and button labels come from
 * FlightDetailsProvider's delete-account info; confirming calls IdpBackend.deleteAccount. Cancel
 * and OK both pop the fragment. On success the prompt text and the confirm and cancel buttons are
 * hidden, the receipt text and OK button are shown, the title changes and the user is logged out.
 * Errors go to reportError. Clicks and data all arrive through Rx subscriptions kept in
 * disposables.
 */
package dk.elvotec.cphairport.app.advantage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.idp.IdpBackend;
import app.translations.Translations;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.home.view.ItineraryStepDetailsLayout;
import dk.elvotec.cphairport.model.advantage.AdvantageDeleteAccountInfo;

import flights.FlightDetailsProvider;

import com.jakewharton.rxbinding3.view.RxView;

import schedulers.SchedulerProvider;

import kotlin.Unit;

public class AdvantageDeleteAccountFragment extends BaseFragment<BaseFragment.FragmentListener> {

    @BindView(R.id.advantage_delete_account_button_confirm)
    Button mBtnConfirm;

    @BindView(R.id.advantage_delete_account_button_cancel)
    Button mBtnCancel;

    @BindView(R.id.advantage_delete_account_button_ok)
    Button mBtnOK;

    @BindView(R.id.advantage_delete_account_text)
    TextView mText;

    @BindView(R.id.advantage_delete_account_text_receipt)
    TextView mTextReceipt;

    @BindView(R.id.toolbar_title)
    TextView mTitle;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_advantage_delete_account;
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        return CPHAnalytics.Screen.PROFILE_DELETE_ACCOUNT;
    }

    private void onOkClicked(Unit event) {
        popFragment();
    }

    private void onCancelClicked(Unit event) {
        popFragment();
    }

    private void onConfirmClicked(Unit event) {
        requestDeletion();
    }

    private void requestDeletion() {
        // Loading is cleared by showDeleteInfo, showDeletedState or showDeleteError.
        setLoading3(true);
        // deleteAccount is subscribed on the io scheduler and observed on main, so
        // showDeletedState and showDeleteError change views on the UI thread.
        disposables.add(IdpBackend.getInstance()
                .deleteAccount()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.main())
                .subscribe(this::showDeletedState, error -> showDeleteError(this, error)));
    }

    /**
     * Static and given the fragment explicitly; it hides the loading indicator before reporting so
     * the screen does not stay in the loading state after a failure.
     */
    private static void showDeleteError(AdvantageDeleteAccountFragment self, Throwable error) {
        self.hideLoadingIfNeeded();
        self.reportError(error);
    }

    @Override
    protected void initView(View view, Context context, Bundle state, Bundle arguments) {
        disposables.add(RxView.clicks(mBtnOK).subscribe(this::onOkClicked));
        disposables.add(RxView.clicks(mBtnCancel).subscribe(this::onCancelClicked));
        disposables.add(RxView.clicks(mBtnConfirm).subscribe(this::onConfirmClicked));
        // This subscription is not moved to the main scheduler, so it has to emit on the main
        // thread, because showDeleteInfo writes to views.
        disposables.add(FlightDetailsProvider.getInstance().deleteAccountInfo().subscribe(this::showDeleteInfo));
    }

    private void showDeleteInfo(AdvantageDeleteAccountInfo deleteAccountInfo) {
        mBtnConfirm.setText(deleteAccountInfo.getDeleteUserConfirm());
        mBtnCancel.setText(deleteAccountInfo.getDeleteUserCancel());
        mBtnOK.setText(deleteAccountInfo.getDeleteUserReceiptContinue());
        mText.setText(ItineraryStepDetailsLayout.toSpanned(deleteAccountInfo.getDeleteUserText()));
        mTextReceipt.setText(ItineraryStepDetailsLayout.toSpanned(deleteAccountInfo.getDeleteUserReceiptText()));
        hideLoadingIfNeeded();
    }

    /**
     * Switches to the receipt view: the prompt text and both choice buttons are hidden, and the
     * receipt and OK button are shown. Logout happens here, so it runs only after the backend has
     * confirmed the deletion.
     */
    private void showDeletedState() {
        mText.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);
        mBtnConfirm.setVisibility(View.GONE);

        mTextReceipt.setVisibility(View.VISIBLE);
        mBtnOK.setVisibility(View.VISIBLE);

        mTitle.setText(Translations.getInstance().translateResource(R.string.advantage_account_deleted_key, R.string.advantage_account_deleted));

        IdpBackend.getInstance().logout();

        hideLoadingIfNeeded();
    }
}
