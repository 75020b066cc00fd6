/*
 * Binds the single billboard ImageView of a BillboardCard by id and clears it on unbind.
 */
package dk.elvotec.cphairport.app.home.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class BillboardCard_ViewBinding implements Unbinder {
    private BillboardCard target;

    public BillboardCard_ViewBinding(BillboardCard target, View source) {
        this.target = target;

        target.mImageView = Utils.findRequiredViewAsType(source, R.id.billboard_image, "field 'mImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        BillboardCard target = this.target;
        // A second unbind throws because target was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
    }
}
