/*
 * Binds the optional loading layout of BaseFragmentActivity by id and clears it on unbind. Because
 * the lookup is optional, an activity layout without that view gets a null field and no error.
 */
package dk.elvotec.cphairport.app.base.activity;

import android.view.View;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;

import butterknife.internal.Utils;

public class BaseFragmentActivity_ViewBinding implements Unbinder {
    private BaseFragmentActivity target;

    public BaseFragmentActivity_ViewBinding(BaseFragmentActivity target, View source) {
        this.target = target;

        // findOptionalViewAsType returns null when the id is absent, which is why setLoading2
        // checks for null.
        target.mLoadingLayout = Utils.findOptionalViewAsType(source, R.id.activity_loading_layout, "field 'mLoadingLayout'", LoadingLayout.class);
    }

    @Override
    public void unbind() {
        BaseFragmentActivity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoadingLayout = null;
    }
}
