/*
 * Binds the remove button and text view of a pill and reads its padding and elevation from
 * dimension resources in pixels.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class PillView_ViewBinding implements Unbinder {
  private PillView target;

  public PillView_ViewBinding(PillView target, View source) {
    this.target = target;

    target.mBtnRemove = Utils.findRequiredViewAsType(source, R.id.pill_button_remove, "field 'mBtnRemove'", ImageButton.class);
    target.mTVText = Utils.findRequiredViewAsType(source, R.id.pill_text, "field 'mTVText'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize rounds to whole pixels and never rounds a non-zero size down to 0.
    target.mPadding = res.getDimensionPixelSize(R.dimen.pill_view_padding);
    target.mElevation = res.getDimensionPixelSize(R.dimen.pill_view_elevation);
  }

  @Override
  public void unbind() {
    PillView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    // Only the view references are cleared; the int dimensions keep their values.
    target.mBtnRemove = null;
    target.mTVText = null;
  }
}
