/*
 * Binds the label and chevron views from the inflated layout into a ShowMoreButton and clears them
 * again on unbind.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class ShowMoreButton_ViewBinding implements Unbinder {
    private ShowMoreButton target;

    public ShowMoreButton_ViewBinding(ShowMoreButton target, View source) {
        this.target = target;

        // A required lookup throws if the view is missing or has the wrong type.
        target.mButton = Utils.findRequiredViewAsType(source, R.id.show_more_button, "field 'mButton'", TextView.class);
        target.mChevron = Utils.findRequiredViewAsType(source, R.id.show_more_chevron, "field 'mChevron'", ImageView.class);
    }

    @Override
    public void unbind() {
        ShowMoreButton target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mButton = null;
        target.mChevron = null;
    }
}
