/*
 * Binds BaseListBlurFragment's toolbar background, title and RecyclerView after the
 * BaseBlurFragment bindings, and resolves the list padding dimension to whole pixels. All three
 * views are required, so inflating a layout that lacks any of these ids fails in the constructor.
 */
package dk.elvotec.cphairport.app.base.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class BaseListBlurFragment_ViewBinding extends BaseBlurFragment_ViewBinding {
    private BaseListBlurFragment target;

    public BaseListBlurFragment_ViewBinding(BaseListBlurFragment target, View source) {
        super(target, source);
        this.target = target;

        target.mToolbarBackground = Utils.findRequiredView(source, R.id.toolbar_background, "field 'mToolbarBackground'");
        target.mTVToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTVToolbarTitle'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // The dimension is read once here, and unbind leaves this int unchanged because it clears
        // only view references.
        target.mDefaultPadding = source.getContext().getResources().getDimensionPixelSize(R.dimen.card_list_padding);
    }

    @Override
    public void unbind() {
        BaseListBlurFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mToolbarBackground = null;
        target.mTVToolbarTitle = null;
        target.mRecyclerView = null;

        // This binding's own fields are nulled before the superclass clears its fields, which is
        // the reverse of the constructor's order.
        super.unbind();
    }
}
