/*
 * Wires a ShopPickupLocationCard to its layout by looking up the icon, three text views and the
 * warning view, all of them required. unbind nulls them again and throws on a second call, because
 * the first call clears the stored target.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ShopPickupLocationCard_ViewBinding implements Unbinder {
  private ShopPickupLocationCard target;

  public ShopPickupLocationCard_ViewBinding(ShopPickupLocationCard target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing or the view is of another
    // type.
    target.mIVIcon = Utils.findRequiredViewAsType(source, R.id.pickup_location_icon, "field 'mIVIcon'", ImageView.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.pickup_location_title, "field 'mTVTitle'", TextView.class);
    target.mTVSubtitle = Utils.findRequiredViewAsType(source, R.id.pickup_location_subtitle, "field 'mTVSubtitle'", TextView.class);
    target.mTVOpeningHours = Utils.findRequiredViewAsType(source, R.id.pickup_location_opening_hours, "field 'mTVOpeningHours'", TextView.class);
    target.mTVWarning = Utils.findRequiredViewAsType(source, R.id.pickup_location_warning, "field 'mTVWarning'", TextView.class);
  }

  @Override
  public void unbind() {
    ShopPickupLocationCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVIcon = null;
    target.mTVTitle = null;
    target.mTVSubtitle = null;
    target.mTVOpeningHours = null;
    target.mTVWarning = null;
  }
}
