/*
 * Binds the switch, title, required marker and body text of a TermsWidget from the inflated layout
 * and clears them on unbind.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class TermsWidget_ViewBinding implements Unbinder {
    private TermsWidget target;

    public TermsWidget_ViewBinding(TermsWidget target, View source) {
        this.target = target;

        // Each lookup throws if the view is missing or not of the named type, so a layout lacking
        // one of these ids fails at bind time.
        target.mSwitch = Utils.findRequiredViewAsType(source, R.id.terms_switch, "field 'mSwitch'", Switch.class);
        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.terms_title, "field 'mTVTitle'", TextView.class);
        target.mTVRequired = Utils.findRequiredViewAsType(source, R.id.terms_required, "field 'mTVRequired'", TextView.class);
        target.mTVText = Utils.findRequiredViewAsType(source, R.id.terms_text, "field 'mTVText'", TextView.class);
    }

    @Override
    public void unbind() {
        TermsWidget target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // TermsWidget's setters and getters use these fields without null checks, so they must not
        // be called after unbind.
        target.mSwitch = null;
        target.mTVTitle = null;
        target.mTVRequired = null;
        target.mTVText = null;
    }
}
