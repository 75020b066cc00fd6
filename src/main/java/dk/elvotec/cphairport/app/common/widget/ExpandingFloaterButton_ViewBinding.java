/*
 * ButterKnife binding that assigns the text, icon and loading layout views of an
 * ExpandingFloaterButton from its inflated layout, and clears all three on unbind.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ExpandingFloaterButton_ViewBinding implements Unbinder
{
  private ExpandingFloaterButton target;

  public ExpandingFloaterButton_ViewBinding(ExpandingFloaterButton target, View source)
  {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type, so the
    // layout must contain all three.
    target.mTVText = Utils.findRequiredViewAsType(source, R.id.floater_text, "field 'mTVText'", TextView.class);
    target.mIVIcon = Utils.findRequiredViewAsType(source, R.id.floater_icon, "field 'mIVIcon'", ImageView.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.floater_loading_layout, "field 'mLoadingLayout'", LoadingLayout.class);
  }

  @Override
  public void unbind()
  {
    ExpandingFloaterButton target = this.target;
    // A second unbind throws, since target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVText = null;
    target.mIVIcon = null;
    target.mLoadingLayout = null;
  }
}
