/*
 * Resolves the handle row's colour and size from the context's resources and stores them in the
 * holder's handle fields. The deprecated constructor takes the context from the source view and
 * delegates. The binding holds no views, so unbind has nothing to clear.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

public class ParkingProductSelectionMapListFragment$Adapter$HandleViewHolder_ViewBinding implements Unbinder {
  @Deprecated
  public ParkingProductSelectionMapListFragment$Adapter$HandleViewHolder_ViewBinding(ParkingProductSelectionMapListFragment.Adapter.HandleViewHolder target,
      View source) {
    this(target, source.getContext());
  }

  public ParkingProductSelectionMapListFragment$Adapter$HandleViewHolder_ViewBinding(
      ParkingProductSelectionMapListFragment.Adapter.HandleViewHolder target, Context context) {
    Resources res = context.getResources();
    // Colour, width and height are all read from resources here, so the holder keeps plain int
    // values and not views.
    target.mHandleColor = ContextCompat.getColor(context, R.color.white);
    target.mHandleWidth = res.getDimensionPixelSize(R.dimen.list_handle_width);
    target.mHandleHeight = res.getDimensionPixelSize(R.dimen.list_handle_height);
  }

  /**
   * Left empty because no target reference or view field is kept, so a repeat call is harmless.
   */
  @Override
  public void unbind() {
  }
}
