/*
 * Reports the outcome of SingleEditTextFragment.validateInput back to that fragment. On success it
 * pops the fragment. On error it shows the message, colors the input with the error color, hides
 * loading and brings the views back with startExitAnimation.
 */
package dk.elvotec.cphairport.app.base.fragment;

import melderel.Melderel;

class EditTextCallback implements SingleEditTextFragment.SingleEditTextListener {
    final SingleEditTextFragment owner;

    EditTextCallback(SingleEditTextFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        owner.popFragment();
    }

    @Override
    public void onError(CharSequence message) {
        if (owner.mTVError != null) {
            owner.mTVError.setText(message);
            Melderel.scaleIn().startWithViews(owner.mTVError);
        }

        if (owner.mEditText != null) {
            // The error color stays until the next edit, when updateActionState resets the text to
            // the regular color.
            owner.mEditText.setTextColor(owner.mTextColorError);
        }

        owner.hideLoadingIfNeeded();
        owner.startExitAnimation();
    }
}
