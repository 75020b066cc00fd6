/*
 * Binds the return-flight prompt view to its layout. The constructor looks up the yes and no
 * buttons in the source view and resolves the card gray color, and unbind releases the button
 * references.
 */
package dk.elvotec.cphairport.app.home.view;

import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class FlightSubscriptionCard$ReturnFlightBottomView_ViewBinding implements Unbinder {
  private FlightSubscriptionCard.ReturnFlightBottomView target;

  public FlightSubscriptionCard$ReturnFlightBottomView_ViewBinding(
      FlightSubscriptionCard.ReturnFlightBottomView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has another type, and names the field in the
    // message.
    target.mBtnYes = Utils.findRequiredViewAsType(source, R.id.return_flight_button_yes, "field 'mBtnYes'", Button.class);
    target.mBtnNo = Utils.findRequiredViewAsType(source, R.id.return_flight_button_no, "field 'mBtnNo'", Button.class);
    target.mBackgroundColor = ContextCompat.getColor(source.getContext(), R.color.background_card_gray);
  }

  @Override
  public void unbind() {
    FlightSubscriptionCard.ReturnFlightBottomView target = this.target;
    // A second unbind fails here because the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the button fields are cleared; the color is a primitive int and keeps its value.
    target.mBtnYes = null;
    target.mBtnNo = null;
  }
}
