/*
 * Looks up the header text view of a destination section row, stores it on its holder, and clears
 * it on unbind.
 */
package dk.elvotec.cphairport.app.shop.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ShopDestinationsAdapter$ViewHolderHeader_ViewBinding implements Unbinder {
  private ShopDestinationsAdapter.ViewHolderHeader target;

  public ShopDestinationsAdapter$ViewHolderHeader_ViewBinding(
      ShopDestinationsAdapter.ViewHolderHeader target, View source) {
    this.target = target;

    // Throws, naming the field, if the layout lacks this id or the view is not a TextView.
    target.mTVHeader = Utils.findRequiredViewAsType(source, R.id.row_shop_destination_header, "field 'mTVHeader'", TextView.class);
  }

  @Override
  public void unbind() {
    ShopDestinationsAdapter.ViewHolderHeader target = this.target;
    // Only the first unbind succeeds; any later call finds the target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVHeader = null;
  }
}
