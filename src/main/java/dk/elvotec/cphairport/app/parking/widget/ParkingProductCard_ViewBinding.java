/*
 * Binds the views and colours that ParkingProductCard declares with ButterKnife annotations and
 * clears the view fields again on unbind. The constructor looks up each view by id in the given
 * source view and stores it in the matching field of the target card, then resolves the two
 * colours once from the source's context. unbind may run only once per binding; it nulls every
 * view field and drops the reference to the card.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ParkingProductCard_ViewBinding implements Unbinder {
  /**
   * The card being bound; null after unbind, which is how a second unbind is detected.
   */
  private ParkingProductCard target;

  public ParkingProductCard_ViewBinding(ParkingProductCard target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException when the id is not found in the source, so a
    // layout without any of these ids fails at bind time, not at first use; the string names the
    // field in that message.
    target.mViewIcon = Utils.findRequiredView(source, R.id.parking_product_icon, "field 'mViewIcon'");
    // findRequiredViewAsType also checks the found view against the given class and throws if it
    // is of another type.
    target.mTVIconText = Utils.findRequiredViewAsType(source, R.id.parking_product_icon_text, "field 'mTVIconText'", TextView.class);
    target.mIVIconImage = Utils.findRequiredViewAsType(source, R.id.parking_product_icon_image, "field 'mIVIconImage'", ImageView.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.parking_product_title, "field 'mTVTitle'", TextView.class);
    target.mTVBanner = Utils.findRequiredViewAsType(source, R.id.parking_product_banner, "field 'mTVBanner'", TextView.class);
    target.mIVIconTransfer = Utils.findRequiredViewAsType(source, R.id.parking_product_transfer_icon, "field 'mIVIconTransfer'", ImageView.class);
    target.mTVTransfer = Utils.findRequiredViewAsType(source, R.id.parking_product_transfer, "field 'mTVTransfer'", TextView.class);
    target.mGroupTransfer = Utils.findRequiredViewAsType(source, R.id.parking_product_transfer_group, "field 'mGroupTransfer'", Group.class);
    target.mIVIconCarParkPropertyPrimary = Utils.findRequiredViewAsType(source, R.id.parking_product_car_park_property_primary_icon, "field 'mIVIconCarParkPropertyPrimary'", ImageView.class);
    target.mTVCarParkPropertyPrimary = Utils.findRequiredViewAsType(source, R.id.parking_product_car_park_property_primary, "field 'mTVCarParkPropertyPrimary'", TextView.class);
    target.mGroupCarParkPropertyPrimary = Utils.findRequiredViewAsType(source, R.id.parking_product_car_park_property_primary_group, "field 'mGroupCarParkPropertyPrimary'", Group.class);
    target.mExpandView = Utils.findRequiredViewAsType(source, R.id.parking_product_expand_view, "field 'mExpandView'", LinearLayout.class);
    target.mBtnShowOnMap = Utils.findRequiredViewAsType(source, R.id.parking_product_show_on_map, "field 'mBtnShowOnMap'", Button.class);
    target.mBtnShowMore = Utils.findRequiredViewAsType(source, R.id.parking_product_show_more, "field 'mBtnShowMore'", Button.class);
    target.mChevronShowMore = Utils.findRequiredView(source, R.id.parking_product_show_more_chevron, "field 'mChevronShowMore'");
    target.mTVPrice = Utils.findRequiredViewAsType(source, R.id.parking_product_price, "field 'mTVPrice'", TextView.class);
    target.mBtnReserve = Utils.findRequiredViewAsType(source, R.id.parking_product_reserve, "field 'mBtnReserve'", Button.class);
    target.mTVSoldOut = Utils.findRequiredViewAsType(source, R.id.parking_product_sold_out, "field 'mTVSoldOut'", TextView.class);

    // Colours are resolved against the source view's context, so a themed context affects the
    // values read.
    Context context = source.getContext();
    // Colours are plain ints copied into the card at bind time; changing the resource later does
    // not update them.
    target.mColorActive = ContextCompat.getColor(context, R.color.cph_text_primary);
    target.mColorInactive = ContextCompat.getColor(context, R.color.parking_product_inactive);
  }

  @Override
  public void unbind() {
    ParkingProductCard target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before fields are cleared, so this binding no longer holds
    // the card.
    this.target = null;

    // Only view fields are nulled; the int colour fields keep their values.
    target.mViewIcon = null;
    target.mTVIconText = null;
    target.mIVIconImage = null;
    target.mTVTitle = null;
    target.mTVBanner = null;
    target.mIVIconTransfer = null;
    target.mTVTransfer = null;
    target.mGroupTransfer = null;
    target.mIVIconCarParkPropertyPrimary = null;
    target.mTVCarParkPropertyPrimary = null;
    target.mGroupCarParkPropertyPrimary = null;
    target.mExpandView = null;
    target.mBtnShowOnMap = null;
    target.mBtnShowMore = null;
    target.mChevronShowMore = null;
    target.mTVPrice = null;
    target.mBtnReserve = null;
    target.mTVSoldOut = null;
  }
}
