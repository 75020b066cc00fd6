/*
 * Wires a ShopOrderCard to its inflated layout. The constructor looks up each child view by id and
 * stores it in the card's fields, then reads two colors and a pixel size from resources into the
 * card. unbind reverses the view part by nulling every view field and dropping the target, so each
 * of the two steps runs once, in that order. Every lookup is required, so the layout passed as
 * source must contain all of these ids with matching view types.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;

import butterknife.internal.Utils;

public class ShopOrderCard_ViewBinding implements Unbinder {
  /**
   * Card being bound. It is set in the constructor and cleared by unbind, which treats null here
   * as a sign that bindings were already removed.
   */
  private ShopOrderCard target;

  public ShopOrderCard_ViewBinding(ShopOrderCard target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not of the given type.
    // The quoted field name only makes that error message point at the matching card field.
    target.mExpandView = Utils.findRequiredViewAsType(source, R.id.shop_order_expand_view, "field 'mExpandView'", ViewGroup.class);
    // Group is a ConstraintLayout helper that applies its visibility to a set of referenced views,
    // so each Group field controls a whole section of the layout rather than a single view.
    target.mGroupQR = Utils.findRequiredViewAsType(source, R.id.shop_order_qr_group, "field 'mGroupQR'", Group.class);
    target.mGroupPickup = Utils.findRequiredViewAsType(source, R.id.shop_order_pickup_group, "field 'mGroupPickup'", Group.class);
    target.mGroupDelivery = Utils.findRequiredViewAsType(source, R.id.shop_order_delivery_group, "field 'mGroupDelivery'", Group.class);
    target.mGroupDeliveryExpanded = Utils.findRequiredViewAsType(source, R.id.shop_order_delivery_group_expanded, "field 'mGroupDeliveryExpanded'", Group.class);
    target.mTVStatus = Utils.findRequiredViewAsType(source, R.id.shop_order_status, "field 'mTVStatus'", TextView.class);
    target.mIVQR = Utils.findRequiredViewAsType(source, R.id.shop_order_qr, "field 'mIVQR'", ImageView.class);
    target.mTVPickupLocation = Utils.findRequiredViewAsType(source, R.id.shop_order_pickup_location, "field 'mTVPickupLocation'", TextView.class);
    target.mTVPickupTime = Utils.findRequiredViewAsType(source, R.id.shop_order_pickup_time, "field 'mTVPickupTime'", TextView.class);
    target.mTVShippingAddress = Utils.findRequiredViewAsType(source, R.id.shop_order_shipping_address, "field 'mTVShippingAddress'", TextView.class);
    target.mTVDeliveryDate = Utils.findRequiredViewAsType(source, R.id.shop_order_delivery_date, "field 'mTVDeliveryDate'", TextView.class);
    target.mContainerItems = Utils.findRequiredViewAsType(source, R.id.shop_order_content, "field 'mContainerItems'", LinearLayout.class);
    target.mContainerSubtotalLines = Utils.findRequiredViewAsType(source, R.id.shop_order_subtotal_lines, "field 'mContainerSubtotalLines'", LinearLayout.class);
    target.mTVSubtotal = Utils.findRequiredViewAsType(source, R.id.shop_order_subtotal_price, "field 'mTVSubtotal'", TextView.class);
    target.mTVTotal = Utils.findRequiredViewAsType(source, R.id.shop_order_total_price, "field 'mTVTotal'", TextView.class);
    target.mGroupWarning = Utils.findRequiredViewAsType(source, R.id.shop_order_warning_group, "field 'mGroupWarning'", Group.class);
    target.mTVCustomerName = Utils.findRequiredViewAsType(source, R.id.shop_order_customer_name, "field 'mTVCustomerName'", TextView.class);
    target.mTVCustomerEmail = Utils.findRequiredViewAsType(source, R.id.shop_order_customer_email, "field 'mTVCustomerEmail'", TextView.class);
    target.mTVCustomerBillingAddress = Utils.findRequiredViewAsType(source, R.id.shop_order_customer_billing_address, "field 'mTVCustomerBillingAddress'", TextView.class);
    target.mTVCustomerPhone = Utils.findRequiredViewAsType(source, R.id.shop_order_customer_phone, "field 'mTVCustomerPhone'", TextView.class);
    target.mGroupCustomerPhone = Utils.findRequiredViewAsType(source, R.id.shop_order_customer_phone_group, "field 'mGroupCustomerPhone'", Group.class);
    target.mBtnTrackTrace = Utils.findRequiredViewAsType(source, R.id.shop_order_track_trace, "field 'mBtnTrackTrace'", Button.class);
    target.mBtnCancelOrder = Utils.findRequiredViewAsType(source, R.id.shop_order_cancel_order, "field 'mBtnCancelOrder'", Button.class);
    target.mBtnShowMore = Utils.findRequiredViewAsType(source, R.id.shop_order_show_more, "field 'mBtnShowMore'", Button.class);
    target.mChevron = Utils.findRequiredViewAsType(source, R.id.shop_order_show_more_chevron, "field 'mChevron'", ImageView.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.shop_order_loading_layout, "field 'mLoadingLayout'", LoadingLayout.class);

    // Resource values are resolved through the source view's context, so they follow that
    // context's theme and configuration. ContextCompat.getColor returns a plain color int on every
    // supported API level.
    Context context = source.getContext();
    Resources res = context.getResources();
    // These three values are plain ints rather than views, so unbind leaves them on the card.
    target.mColorGreen = ContextCompat.getColor(context, R.color.ordnung_grun);
    target.mColorRegular = ContextCompat.getColor(context, R.color.cph_text_primary);
    target.mQRSize = res.getDimensionPixelSize(R.dimen.qr_size_small);
  }

  @Override
  public void unbind() {
    ShopOrderCard target = this.target;
    // Guards against a double unbind: the first call nulls target, so a second call throws instead
    // of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields drops the card's references to the layout's views. Any card code
    // that reads these fields after unbind gets null.
    target.mExpandView = null;
    target.mGroupQR = null;
    target.mGroupPickup = null;
    target.mGroupDelivery = null;
    target.mGroupDeliveryExpanded = null;
    target.mTVStatus = null;
    target.mIVQR = null;
    target.mTVPickupLocation = null;
    target.mTVPickupTime = null;
    target.mTVShippingAddress = null;
    target.mTVDeliveryDate = null;
    target.mContainerItems = null;
    target.mContainerSubtotalLines = null;
    target.mTVSubtotal = null;
    target.mTVTotal = null;
    target.mGroupWarning = null;
    target.mTVCustomerName = null;
    target.mTVCustomerEmail = null;
    target.mTVCustomerBillingAddress = null;
    target.mTVCustomerPhone = null;
    target.mGroupCustomerPhone = null;
    target.mBtnTrackTrace = null;
    target.mBtnCancelOrder = null;
    target.mBtnShowMore = null;
    target.mChevron = null;
    target.mLoadingLayout = null;
  }
}
