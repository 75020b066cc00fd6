/*
 * Fills the seven view fields of a ProductBannerCard from the root view and nulls them on unbind.
 * Each lookup throws if the id is missing or the view has the wrong type, so the layout must
 * contain all seven. Subclass bindings extend this class and call its constructor first, so these
 * views are set before their own resources. unbind works once per binding; a second call throws
 * IllegalStateException because target is already null.
 */
package dk.elvotec.cphairport.app.home.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.HorizontalProductView;

import butterknife.internal.Utils;

public class ProductBannerCard_ViewBinding implements Unbinder {
  private ProductBannerCard target;

  public ProductBannerCard_ViewBinding(ProductBannerCard target, View source) {
    this.target = target;

    target.mCard = Utils.findRequiredViewAsType(source, R.id.banner_card, "field 'mCard'", CardLayout.class);
    target.mIVIcon = Utils.findRequiredViewAsType(source, R.id.banner_icon, "field 'mIVIcon'", ImageView.class);
    target.mIVBackground = Utils.findRequiredViewAsType(source, R.id.banner_background, "field 'mIVBackground'", ImageView.class);
    target.mIVLogo = Utils.findRequiredViewAsType(source, R.id.banner_logo, "field 'mIVLogo'", ImageView.class);
    target.mTVText = Utils.findRequiredViewAsType(source, R.id.banner_text, "field 'mTVText'", TextView.class);
    target.mBtnDisclosure = Utils.findRequiredViewAsType(source, R.id.banner_button_disclosure, "field 'mBtnDisclosure'", ImageButton.class);
    target.mProductView = Utils.findRequiredViewAsType(source, R.id.banner_product_view, "field 'mProductView'", HorizontalProductView.class);
  }

  @Override
  public void unbind() {
    ProductBannerCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail fast instead of nulling the fields twice.
    this.target = null;

    target.mCard = null;
    target.mIVIcon = null;
    target.mIVBackground = null;
    target.mIVLogo = null;
    target.mTVText = null;
    target.mBtnDisclosure = null;
    target.mProductView = null;
  }
}
