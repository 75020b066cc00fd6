/*
 * Butter Knife binding for ConnectionLostFragment. It runs the base blur binding, then binds the
 * title and text views, which must exist as TextViews in the layout. unbind nulls both fields
 * before clearing the base bindings, and throws if the binding was already cleared.
 */
package dk.elvotec.cphairport.app.common.fragment;

import android.view.View;
import android.widget.TextView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment_ViewBinding;

import butterknife.internal.Utils;

public class ConnectionLostFragment_ViewBinding extends BaseBlurFragment_ViewBinding {
  private ConnectionLostFragment target;

  public ConnectionLostFragment_ViewBinding(ConnectionLostFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.connection_lost_title, "field 'mTVTitle'", TextView.class);
    target.mTVText = Utils.findRequiredViewAsType(source, R.id.connection_lost_text, "field 'mTVText'", TextView.class);
  }

  @Override
  public void unbind() {
    ConnectionLostFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVTitle = null;
    target.mTVText = null;

    super.unbind();
  }
}
