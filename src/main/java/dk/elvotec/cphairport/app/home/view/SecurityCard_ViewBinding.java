/*
 * Fills SecurityCard's five views from the root view and resolves its two colors and two drawables
 * from the root view's context at bind time. Each view lookup throws if the id is missing or the
 * type is wrong. unbind nulls only the views, so the color ints and drawables stay on the card. A
 * second unbind throws IllegalStateException.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class SecurityCard_ViewBinding implements Unbinder {

  private SecurityCard target;

  public SecurityCard_ViewBinding(SecurityCard target, View source) {
    this.target = target;

    target.mIVIcon = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'mIVIcon'", ImageView.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.textView_title, "field 'mTVTitle'", TextView.class);
    target.mTVTerminal2 = Utils.findRequiredViewAsType(source, R.id.row_text1, "field 'mTVTerminal2'", TextView.class);
    target.mTVTerminal3 = Utils.findRequiredViewAsType(source, R.id.row_text2, "field 'mTVTerminal3'", TextView.class);
    target.mTVTextBody = Utils.findRequiredViewAsType(source, R.id.security_message, "field 'mTVTextBody'", TextView.class);

    // Colors and drawables come from the source view's context, so they follow that context's
    // theme and configuration at the moment of binding.
    Context context = source.getContext();
    target.mColorRed = ContextCompat.getColor(context, R.color.achtung_rot);
    target.mColorRegular = ContextCompat.getColor(context, R.color.cph_blue);
    target.mOvalRed = ContextCompat.getDrawable(context, R.drawable.oval_red);
    target.mOvalBlue = ContextCompat.getDrawable(context, R.drawable.oval_cph_blue);
  }

  @Override
  public void unbind() {
    SecurityCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVIcon = null;
    target.mTVTitle = null;
    target.mTVTerminal2 = null;
    target.mTVTerminal3 = null;
    target.mTVTextBody = null;
  }
}
