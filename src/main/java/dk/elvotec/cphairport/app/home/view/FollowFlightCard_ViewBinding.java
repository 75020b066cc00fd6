/*
 * Fills FollowFlightCard's follow button from the source view and throws if the id is missing or
 * is not a Button. unbind clears the field, and a second unbind throws IllegalStateException
 * because target is already null.
 */
package dk.elvotec.cphairport.app.home.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class FollowFlightCard_ViewBinding implements Unbinder {
  private FollowFlightCard target;

  public FollowFlightCard_ViewBinding(FollowFlightCard target, View source) {
    this.target = target;

    target.mBtnFollowFlight = Utils.findRequiredViewAsType(source, R.id.follow_flight_button_follow, "field 'mBtnFollowFlight'", Button.class);
  }

  @Override
  public void unbind() {
    FollowFlightCard target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mBtnFollowFlight = null;
  }
}
