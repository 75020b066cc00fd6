/*
 * Binds a MapCard's map view, expand button and loading layout into its fields, and clears them on
 * unbind. The ids for the button and loading layout differ from those EmbeddedMapView uses.
 * Missing or mistyped views make the constructor throw, and a second unbind throws
 * IllegalStateException.
 */
package dk.elvotec.cphairport.app.common.widget.map;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class MapCard_ViewBinding implements Unbinder {
  private dk.elvotec.cphairport.app.common.widget.map.MapCard target;

  public MapCard_ViewBinding(dk.elvotec.cphairport.app.common.widget.map.MapCard target, View source) {
    this.target = target;

    target.mMapView = Utils.findRequiredViewAsType(source, dk.elvotec.cphairport.R.id.map_view, "field 'mMapView'", dk.elvotec.cphairport.app.common.widget.map.CPHMapView.class);
    target.mBtnExpand = Utils.findRequiredViewAsType(source, dk.elvotec.cphairport.R.id.map_button_expand, "field 'mBtnExpand'", android.widget.ImageButton.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, dk.elvotec.cphairport.R.id.map_loading_layout, "field 'mLoadingLayout'", dk.elvotec.cphairport.app.common.widget.LoadingLayout.class);
  }

  @Override
  public void unbind() {
    dk.elvotec.cphairport.app.common.widget.map.MapCard target = this.target;
    // The target reference doubles as the "still bound" flag.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;
    target.mBtnExpand = null;
    target.mLoadingLayout = null;
  }
}
