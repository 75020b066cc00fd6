/*
 * ButterKnife binding that assigns the button and quantity views of a CartFloaterWidget, and nulls
 * them on unbind.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class CartFloaterWidget_ViewBinding implements Unbinder
{
  private CartFloaterWidget target;

  public CartFloaterWidget_ViewBinding(CartFloaterWidget target, View source)
  {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has a different type.
    target.mButton = Utils.findRequiredViewAsType(source, R.id.cart_floater_button, "field 'mButton'", ImageButton.class);
    target.mTVQuantity = Utils.findRequiredViewAsType(source, R.id.cart_floater_quantity, "field 'mTVQuantity'", TextView.class);
  }

  @Override
  public void unbind()
  {
    CartFloaterWidget target = this.target;
    // Unbinding twice throws, since target is cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButton = null;
    target.mTVQuantity = null;
  }
}
