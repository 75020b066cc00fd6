/*
 * Looks up three TextViews by id in the source view and assigns them to the target card's fields.
 * Unbind clears those fields and works once only; a second call throws IllegalStateException.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ShopServicePointCard_ViewBinding implements Unbinder {
  private ShopServicePointCard target;

  public ShopServicePointCard_ViewBinding(ShopServicePointCard target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not a TextView, so the layout
    // must contain all three ids.
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.service_point_title, "field 'mTVTitle'", TextView.class);
    target.mTVAddress = Utils.findRequiredViewAsType(source, R.id.service_point_address, "field 'mTVAddress'", TextView.class);
    target.mTVOpeningHours = Utils.findRequiredViewAsType(source, R.id.service_point_opening_hours, "field 'mTVOpeningHours'", TextView.class);
  }

  @Override
  public void unbind() {
    ShopServicePointCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVTitle = null;
    target.mTVAddress = null;
    target.mTVOpeningHours = null;
  }
}
