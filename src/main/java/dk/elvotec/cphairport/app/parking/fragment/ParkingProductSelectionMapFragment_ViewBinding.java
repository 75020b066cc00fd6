/*
 * Binds the map fragment's ParkingMapView by id and its toolbar height dimension, after the base
 * binding runs. unbind refuses a second call, nulls the map view and hands over to the base
 * binding last.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.parking.widget.ParkingMapView;

import butterknife.internal.Utils;

public class ParkingProductSelectionMapFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ParkingProductSelectionMapFragment target;

  public ParkingProductSelectionMapFragment_ViewBinding(ParkingProductSelectionMapFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mMapView = Utils.findRequiredViewAsType(source, R.id.parking_product_selection_map, "field 'mMapView'", ParkingMapView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimension keeps the fractional pixel value. This matches the float field that initView
    // passes to setTopOffset.
    target.mDefaultToolbarHeight = res.getDimension(R.dimen.default_toolbar_height);
  }

  @Override
  public void unbind() {
    ParkingProductSelectionMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;

    super.unbind();
  }
}
