/*
 * Connects a BaseFragment to its inflated view: the constructor looks up the loading layout and
 * the toolbar back and close buttons, and unbind clears them again. All three lookups are
 * optional, so a layout without one of these ids leaves that field null instead of failing, and
 * subclasses check mBtnBack and mBtnClose for null before using them.
 */
package dk.elvotec.cphairport.app.base.fragment;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;

import butterknife.internal.Utils;

public class BaseFragment_ViewBinding implements Unbinder {
    private BaseFragment target;

    public BaseFragment_ViewBinding(BaseFragment target, View source) {
        this.target = target;

        target.mLoadingLayout = Utils.findOptionalViewAsType(source, R.id.loading_layout, "field 'mLoadingLayout'", LoadingLayout.class);
        target.mBtnBack = Utils.findOptionalViewAsType(source, R.id.toolbar_back_button, "field 'mBtnBack'", ImageButton.class);
        target.mBtnClose = Utils.findOptionalViewAsType(source, R.id.toolbar_close_button, "field 'mBtnClose'", ImageButton.class);
    }

    @Override
    public void unbind() {
        BaseFragment target = this.target;
        // A second unbind finds target already cleared and throws, so each binding can be released
        // only once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mLoadingLayout = null;
        target.mBtnBack = null;
        target.mBtnClose = null;
    }
}
