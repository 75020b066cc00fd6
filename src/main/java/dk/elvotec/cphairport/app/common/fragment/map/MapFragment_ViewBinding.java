/*
 * Wires MapFragment's map and close-button fields to views in its root layout after the base
 * bindings, and clears them again on unbind. Construction fails if map_view is absent, while a
 * missing map_button_close just leaves mBtnClose null.
 */
package dk.elvotec.cphairport.app.common.fragment.map;

import android.view.View;
import android.widget.ImageButton;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.common.widget.map.CPHMapView;

import butterknife.internal.Utils;

public class MapFragment_ViewBinding extends BaseFragment_ViewBinding {

    private MapFragment target;

    public MapFragment_ViewBinding(MapFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", CPHMapView.class);
        target.mBtnClose = Utils.findOptionalViewAsType(source, R.id.map_button_close, "field 'mBtnClose'", ImageButton.class);
    }

    @Override
    public void unbind() {

        MapFragment target = this.target;

        // A second unbind throws, because target is nulled by the first one.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mMapView = null;

        target.mBtnClose = null;

        // Subclass fields are cleared before the base bindings release theirs.
        super.unbind();
    }
}
