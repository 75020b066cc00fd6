/*
 * Looks up the two text views of FlightMapWalkingDistanceView and reads its padding dimension,
 * then clears the views on unbind.
 */
package dk.elvotec.cphairport.app.flights.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class FlightMapWalkingDistanceView_ViewBinding implements Unbinder {
  private FlightMapWalkingDistanceView target;

  @UiThread
  public FlightMapWalkingDistanceView_ViewBinding(FlightMapWalkingDistanceView target,
      View source) {
    this.target = target;

    // Throws with the field name if either id is missing or isn't a TextView.
    target.mTVWalkingDistance = Utils.findRequiredViewAsType(source, R.id.txt_map_walking_distance, "field 'mTVWalkingDistance'", TextView.class);
    target.mTVPassportInterval = Utils.findRequiredViewAsType(source, R.id.txt_map_passport_interval, "field 'mTVPassportInterval'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // Converted to whole pixels for the current display density; as a primitive, unbind doesn't
    // reset it.
    target.mPadding = res.getDimensionPixelSize(R.dimen.default_spacing_half);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlightMapWalkingDistanceView target = this.target;
    // A second call throws; only the view references are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVWalkingDistance = null;
    target.mTVPassportInterval = null;
  }
}
