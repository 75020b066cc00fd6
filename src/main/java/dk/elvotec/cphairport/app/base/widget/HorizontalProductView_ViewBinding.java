/*
 * Connects HorizontalProductView's @BindView fields to its inflated layout. The constructor looks
 * up the recycler view and the loading layout by id and assigns them to the target. unbind clears
 * both fields and the held target, and throws when called a second time.
 */
package dk.elvotec.cphairport.app.base.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;

import butterknife.internal.Utils;

public class HorizontalProductView_ViewBinding implements Unbinder {
    private HorizontalProductView mTarget;

    public HorizontalProductView_ViewBinding(HorizontalProductView target, View source) {
        this.mTarget = target;
        // Both views are required, so a missing id or a wrong view type fails at bind time.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.horizontal_product_view_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.horizontal_product_view_loading_layout, "field 'mLoadingLayout'", LoadingLayout.class);
    }

    @Override
    public void unbind() {
        HorizontalProductView target = this.mTarget;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing the target marks the binding as done, so a second unbind throws.
            this.mTarget = null;
            target.mRecyclerView = null;
            target.mLoadingLayout = null;
        }
    }
}
