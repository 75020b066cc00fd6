/*
 * Binds the join button of a JoinAdvantageCard from the given root view and clears it again on
 * unbind. The lookup throws if no view with that id exists or if the view is not a TextView.
 * Unbinding a second time throws IllegalStateException.
 */
package dk.elvotec.cphairport.app.home.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class JoinAdvantageCard_ViewBinding implements Unbinder {
  private JoinAdvantageCard target;

  public JoinAdvantageCard_ViewBinding(JoinAdvantageCard target, View source) {
    this.target = target;

    target.mBtnJoinAdvantage = Utils.findRequiredViewAsType(source, R.id.textView_join_advantage_button, "field 'mBtnJoinAdvantage'", TextView.class);
  }

  @Override
  public void unbind() {
    JoinAdvantageCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnJoinAdvantage = null;
  }
}
