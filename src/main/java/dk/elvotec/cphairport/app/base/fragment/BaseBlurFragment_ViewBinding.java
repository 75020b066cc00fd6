/*
 * Binds the views and colour BaseBlurFragment uses on top of the base bindings. scroll_view is
 * required and fails binding when absent, while toolbar may come back null. unbind clears the two
 * views, rejects a second call and then lets the base class unbind.
 */
package dk.elvotec.cphairport.app.base.fragment;

import android.view.View;

import androidx.core.content.ContextCompat;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;

import butterknife.internal.Utils;

public class BaseBlurFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BaseBlurFragment target7;

  public BaseBlurFragment_ViewBinding(BaseBlurFragment target7, View source7) {
    super(target7, source7);

    this.target7 = target7;

    target7.mScrollView = Utils.findRequiredViewAsType(source7, R.id.scroll_view, "field 'mScrollView'", ListeningScrollView.class);
    // A plain lookup, so layouts without a toolbar bind with mToolbar null and the blur fragment
    // skips the toolbar setup.
    target7.mToolbar = source7.findViewById(R.id.toolbar);
    target7.mColorOverlay = ContextCompat.getColor(source7.getContext(), R.color.black_opacity_70);
  }

  @Override
  public void unbind() {
    BaseBlurFragment target7 = this.target7;
    if (target7 == null) throw new IllegalStateException("Bindings already cleared.");

    this.target7 = null;

    target7.mScrollView = null;
    target7.mToolbar = null;

    super.unbind();
  }
}
