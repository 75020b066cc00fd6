/*
 * Fills the two button fields of an AcceptTermsCard from a view hierarchy and clears them again on
 * unbind.
 */
package dk.elvotec.cphairport.app.home.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class AcceptTermsCard_ViewBinding implements Unbinder {
    private AcceptTermsCard target;

    public AcceptTermsCard_ViewBinding(AcceptTermsCard target, View source) {
        this.target = target;

        // Each lookup finds the view by id and casts it to Button; the quoted field name labels
        // the error if the view is missing or of another type.
        target.mBtnReadTerms = Utils.findRequiredViewAsType(source, R.id.accept_terms_read_terms, "field 'mBtnReadTerms'", Button.class);
        target.mBtnAcceptTerms = Utils.findRequiredViewAsType(source, R.id.accept_terms_accept, "field 'mBtnAcceptTerms'", Button.class);
    }

    @Override
    public void unbind() {
        AcceptTermsCard target = this.target;
        // unbind may run once; a second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnReadTerms = null;
        target.mBtnAcceptTerms = null;
    }
}
