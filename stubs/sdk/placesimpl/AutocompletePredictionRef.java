/*
 * Stand-in for the data-buffer row of an autocomplete prediction in the old Google Play services
 * Places API internals (com.google.android.gms.location.places.internal, not served). Reads the
 * row's text columns from the data holder.
 */
package placesimpl;

import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.DataBufferRef;
import com.google.android.gms.common.data.DataHolder;

import places.AutocompletePrediction;

public final class AutocompletePredictionRef extends DataBufferRef implements AutocompletePrediction {

  public AutocompletePredictionRef(DataHolder dataHolder, int row) {
    super(dataHolder, row);
  }

  @Override
  public CharSequence getFullText(CharacterStyle characterStyle) {
    return getString("ap_description");
  }

  @Override
  public CharSequence getPrimaryText(CharacterStyle characterStyle) {
    return getString("ap_primary_text");
  }
}
