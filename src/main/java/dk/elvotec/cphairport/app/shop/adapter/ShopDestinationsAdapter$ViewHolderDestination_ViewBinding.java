/*
 * Looks up the title and IATA text views of a destination row, stores them on its holder, and
 * clears them again on unbind.
 */
package dk.elvotec.cphairport.app.shop.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ShopDestinationsAdapter$ViewHolderDestination_ViewBinding implements Unbinder {
  private ShopDestinationsAdapter.ViewHolderDestination target;

  public ShopDestinationsAdapter$ViewHolderDestination_ViewBinding(
      ShopDestinationsAdapter.ViewHolderDestination target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is of another type, naming the field in
    // the message.
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.row_destination_title, "field 'mTVTitle'", TextView.class);
    target.mTVIata = Utils.findRequiredViewAsType(source, R.id.row_destination_iata, "field 'mTVIata'", TextView.class);
  }

  @Override
  public void unbind() {
    ShopDestinationsAdapter.ViewHolderDestination target = this.target;
    // A second unbind throws, since the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVTitle = null;
    target.mTVIata = null;
  }
}
