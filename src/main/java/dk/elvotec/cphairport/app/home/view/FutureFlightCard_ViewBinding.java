/*
 * Binds FutureFlightCard's mTVText to the future-flight TextView and throws if it is missing or of
 * another class. unbind nulls the field and throws on a second call.
 */
package dk.elvotec.cphairport.app.home.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class FutureFlightCard_ViewBinding implements Unbinder {
  private FutureFlightCard target;

  public FutureFlightCard_ViewBinding(FutureFlightCard target, View source) {
    this.target = target;

    target.mTVText = Utils.findRequiredViewAsType(source, R.id.future_flight_text, "field 'mTVText'", TextView.class);
  }

  @Override
  public void unbind() {
    FutureFlightCard target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTVText = null;
  }
}
