/*
 * Base for a blurred single-input screen with a title, one EditText inside a card, an error label
 * and an action button. Each text change re-checks isInputValid to enable or disable the button
 * and clears any error styling. Tapping the button calls validateInput with an EditTextCallback.
 * When that call returns true, the fragment shows loading and hides its views until the callback
 * reports success or an error.
 */
package dk.elvotec.cphairport.app.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CardLayout;

import melderel.Melderel;

public abstract class SingleEditTextFragment extends BaseBlurFragment<BaseBlurFragment.BlurSource> implements TextWatcher {
    @BindView(R.id.single_edit_text_title)
    protected TextView mTVTitle;
    @BindView(R.id.single_edit_text_error)
    protected TextView mTVError;
    @BindView(R.id.single_edit_text_card)
    protected CardLayout mEditTextCard;
    @BindView(R.id.single_edit_text_edit_text)
    protected EditText mEditText;
    @BindView(R.id.single_edit_text_button_action)
    protected TextView mBtnAction;

    @BindColor(R.color.achtung_rot)
    protected int mTextColorError;
    @BindColor(R.color.cph_blue)
    protected int mTextColorRegular;

    @Override
    protected void initView(View view, Context context, Bundle args, Bundle savedInstanceState) {
        mTVTitle.setText(getTitleText());
        mEditText.setHint(getHintText());
        mEditText.addTextChangedListener(this);

        // The error label starts GONE and is shown only by EditTextCallback.onError.
        mTVError.setVisibility(View.GONE);

        mBtnAction.setText(getActionText());
        mBtnAction.setOnClickListener(this::onActionClicked);

        // mBtnClose is bound optionally and can be null.
        if (mBtnClose != null) {
            mBtnClose.setVisibility(View.INVISIBLE);
        }

        setLoading3(false);
        // Sets the button's enabled state from the current text before any edit happens.
        updateActionState();
    }

    private void onActionClicked(View v) {
        if (isInputValidationRequired() && listener != null)
            listener.onBack();

        // A false result does nothing more here. A true result switches to loading and hides the
        // card, and the callback's onSuccess or onError later ends that state.
        if (validateInput(mEditText.getText(), new EditTextCallback(this))) {
            setLoading3(true);
            completeExitAnimation();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateActionState();
    }

    protected void updateActionState() {
        if (isViewCreated()) {
            // Resetting the color undoes the error color set by EditTextCallback.onError.
            mEditText.setTextColor(mTextColorRegular);
            mBtnAction.setEnabled(isInputValid(mEditText.getText()));
            // The alpha check fades only a fully opaque error label, so a fade that is already
            // running, with alpha below 1, is not started again.
            if (mTVError.getVisibility() == View.VISIBLE && mTVError.getAlpha() == 1)
                Melderel.fadeOut().startWithViews(mTVError);
        }
    }

    @Override
    protected void startExitAnimation() {
        Melderel.scaleIn()
                .setStepDelay(40)
                .startWithViews(mBtnClose, mTVTitle, mEditTextCard, mEditText, mBtnAction);
    }

    @Override
    protected void completeExitAnimation() {
        Melderel.scaleOut()
                .setStepDelay(40)
                .reverse()
                .setEndVisibility(View.INVISIBLE)
                .startWithViews(mBtnClose, mTVTitle, mEditTextCard);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_single_edit_text;
    }

    protected boolean isInputValidationRequired() {
        return true;
    }

    @Override
    protected void onStateChanged(int entry, int current) {
        super.onStateChanged(entry, current);
        // The EditText is handed to the listener for setup only when current is 2 and a listener
        // is attached.
        if (current == 2 && listener != null) {
            listener.setupEditText(mEditText);
        }
    }

    protected abstract CharSequence getTitleText();

    protected abstract CharSequence getHintText();

    protected abstract boolean validateInput(CharSequence input, SingleEditTextListener callback);

    protected abstract CharSequence getActionText();

    /**
     * Decides only whether the action button is enabled, and it runs on every text change.
     */
    protected abstract boolean isInputValid(CharSequence input);

    public interface SingleEditTextListener {
        void onSuccess();

        void onError(CharSequence message);
    }
}
