/*
 * Fills SpecialNoticeCard's five views from the root view and resolves its three colors from the
 * root view's context once, at bind time. A missing id or a view of the wrong type makes the
 * lookup throw, so the card layout must contain all five. unbind nulls the views and the target
 * but leaves the color ints on the card. Calling it again throws IllegalStateException.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class SpecialNoticeCard_ViewBinding implements Unbinder {
  private SpecialNoticeCard target;

  public SpecialNoticeCard_ViewBinding(SpecialNoticeCard target, View source) {
    this.target = target;

    target.mIVIcon = Utils.findRequiredViewAsType(source, R.id.special_notice_icon, "field 'mIVIcon'", ImageView.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.special_notice_title, "field 'mTVTitle'", TextView.class);
    target.mTVText = Utils.findRequiredViewAsType(source, R.id.special_notice_text, "field 'mTVText'", TextView.class);
    target.mTVExpandText = Utils.findRequiredViewAsType(source, R.id.special_notice_expand_text, "field 'mTVExpandText'", TextView.class);
    target.mBtnShowMore = Utils.findRequiredViewAsType(source, R.id.special_notice_button, "field 'mBtnShowMore'", Button.class);

    Context context = source.getContext();
    target.mColorCphBlue = ContextCompat.getColor(context, R.color.cph_blue);
    target.mColorRed = ContextCompat.getColor(context, R.color.achtung_rot);
    target.mColorYellow = ContextCompat.getColor(context, R.color.warnung_gelb);
  }

  @Override
  public void unbind() {
    SpecialNoticeCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes a repeated unbind fail fast.
    this.target = null;

    target.mIVIcon = null;
    target.mTVTitle = null;
    target.mTVText = null;
    target.mTVExpandText = null;
    target.mBtnShowMore = null;
  }
}
