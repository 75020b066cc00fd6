/*
 * Fills the five view fields of a SliderWidget from a layout and sets them to null on unbind.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class SliderWidget_ViewBinding implements Unbinder {
    private SliderWidget target;

    public SliderWidget_ViewBinding(SliderWidget target, View source) {
        this.target = target;

        // Background and flow are checked only for presence, as plain Views; the other three
        // lookups also check the view's class and throw on a mismatch.
        target.mBackground = Utils.findRequiredView(source, R.id.slider_background, "field 'mBackground'");
        target.mThumb = Utils.findRequiredViewAsType(source, R.id.slider_thumb, "field 'mThumb'", ImageView.class);
        target.mFlowContainer = Utils.findRequiredViewAsType(source, R.id.slider_flow_container, "field 'mFlowContainer'", FrameLayout.class);
        target.mFlow = Utils.findRequiredView(source, R.id.slider_flow, "field 'mFlow'");
        target.mTVText = Utils.findRequiredViewAsType(source, R.id.slider_text, "field 'mTVText'", ClippableTextView.class);
    }

    @Override
    public void unbind() {
        SliderWidget target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once the fields are null, the null checks in setThumbX and setText make those methods
        // skip the missing views.
        target.mBackground = null;
        target.mThumb = null;
        target.mFlowContainer = null;
        target.mFlow = null;
        target.mTVText = null;
    }
}
