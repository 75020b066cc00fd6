/*
 * Binds an EmbeddedMapView's map view, expand button and loading layout from a source view into
 * the target's fields, and clears them again on unbind. The constructor looks each id up with
 * findRequiredViewAsType, which throws if a view is missing or of another type. Because unbind
 * nulls its own target reference first, a second unbind call throws IllegalStateException.
 */
package dk.elvotec.cphairport.app.common.widget.map;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class EmbeddedMapView_ViewBinding implements Unbinder {
  private dk.elvotec.cphairport.app.common.widget.map.EmbeddedMapView target;

  public EmbeddedMapView_ViewBinding(dk.elvotec.cphairport.app.common.widget.map.EmbeddedMapView target, View source) {
    this.target = target;

    target.mMapView = Utils.findRequiredViewAsType(source, dk.elvotec.cphairport.R.id.map_view, "field 'mMapView'", dk.elvotec.cphairport.app.common.widget.map.CPHMapView.class);
    target.mBtnExpand = Utils.findRequiredViewAsType(source, dk.elvotec.cphairport.R.id.map_view_expand, "field 'mBtnExpand'", android.widget.ImageButton.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, dk.elvotec.cphairport.R.id.map_view_loading_layout, "field 'mLoadingLayout'", dk.elvotec.cphairport.app.common.widget.LoadingLayout.class);
  }

  @Override
  public void unbind() {
    dk.elvotec.cphairport.app.common.widget.map.EmbeddedMapView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;
    target.mBtnExpand = null;
    target.mLoadingLayout = null;
  }
}
