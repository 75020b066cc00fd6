/*
 * Binds FlightsDetailsFragment's thirteen view fields and two colour fields from the inflated
 * layout after the base blur binding has run. unbind reverses this: the fragment's view fields are
 * nulled first and the base binding is released last. The stored target marks whether the binding
 * is still live.
 */
package dk.elvotec.cphairport.app.flights.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.flights.widget.FlightDetailsLayout;

public class FlightsDetailsFragment_ViewBinding extends BaseBlurFragment_ViewBinding {
  /**
   * Holds the fragment only between construction and unbind; a null value afterwards marks the
   * binding as cleared.
   */
  private FlightsDetailsFragment target;

  public FlightsDetailsFragment_ViewBinding(FlightsDetailsFragment target, View source) {
    super(target, source);

    this.target = target;

    // Every lookup is required. A missing id, or a view of another type, fails the binding with
    // the quoted field name in the message.
    target.mDetailsCard = Utils.findRequiredViewAsType(source, R.id.flight_details_card, "field 'mDetailsCard'", CardLayout.class);
    target.mBtnCloseDetails = Utils.findRequiredViewAsType(source, R.id.flight_details_btn_close, "field 'mBtnCloseDetails'", Button.class);
    target.mIVDetailsFlightIcon = Utils.findRequiredViewAsType(source, R.id.flight_details_icon, "field 'mIVDetailsFlightIcon'", ImageView.class);
    target.mTVHeaderInfo = Utils.findRequiredViewAsType(source, R.id.flight_details_header_info, "field 'mTVHeaderInfo'", TextView.class);
    target.mTVTimestamp = Utils.findRequiredViewAsType(source, R.id.flight_details_timestamp, "field 'mTVTimestamp'", TextView.class);
    target.mFlightDetailsLayout = Utils.findRequiredViewAsType(source, R.id.flight_details_details, "field 'mFlightDetailsLayout'", FlightDetailsLayout.class);
    target.mTVSubscribeActionsLabel = Utils.findRequiredViewAsType(source, R.id.flight_details_subscribe_actions_label, "field 'mTVSubscribeActionsLabel'", TextView.class);
    target.mLayoutDepartureActions = Utils.findRequiredViewAsType(source, R.id.flight_details_subscribe_actions_departure, "field 'mLayoutDepartureActions'", ViewGroup.class);
    target.mLayoutArrivalActions = Utils.findRequiredViewAsType(source, R.id.flight_details_subscribe_actions_arrival, "field 'mLayoutArrivalActions'", ViewGroup.class);
    target.mBtnSubscribeAsArrival = Utils.findRequiredViewAsType(source, R.id.flight_details_btn_subscribe_as_arrival, "field 'mBtnSubscribeAsArrival'", ViewGroup.class);
    target.mBtnSubscribeAsPickup = Utils.findRequiredViewAsType(source, R.id.flight_details_btn_subscribe_as_pickup, "field 'mBtnSubscribeAsPickup'", ViewGroup.class);
    target.mBtnSubscribeAsDeparture = Utils.findRequiredViewAsType(source, R.id.flight_details_btn_subscribe_as_departure, "field 'mBtnSubscribeAsDeparture'", ViewGroup.class);
    target.mBtnSubscribeAsTransfer = Utils.findRequiredViewAsType(source, R.id.flight_details_btn_subscribe_as_transfer, "field 'mBtnSubscribeAsTransfer'", ViewGroup.class);

    // Colours are resolved once, at binding time, from the source view's context, so they follow
    // that context's theme and configuration.
    Context context = source.getContext();
    target.mColorBtnEnabled = ContextCompat.getColor(context, R.color.cph_blue_action);
    target.mColorBtnDisabled = ContextCompat.getColor(context, R.color.cph_text_disabled);
  }

  @Override
  public void unbind() {
    FlightsDetailsFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each view drops the fragment's references to the layout. Fragment code such as
    // storeCardPosition checks these fields for null for this reason. The two colour ints are left
    // as they are because they hold no references.
    target.mDetailsCard = null;
    target.mBtnCloseDetails = null;
    target.mIVDetailsFlightIcon = null;
    target.mTVHeaderInfo = null;
    target.mTVTimestamp = null;
    target.mFlightDetailsLayout = null;
    target.mTVSubscribeActionsLabel = null;
    target.mLayoutDepartureActions = null;
    target.mLayoutArrivalActions = null;
    target.mBtnSubscribeAsArrival = null;
    target.mBtnSubscribeAsPickup = null;
    target.mBtnSubscribeAsDeparture = null;
    target.mBtnSubscribeAsTransfer = null;

    // The base binding is released after this subclass's fields, mirroring construction, where
    // super ran first.
    super.unbind();
  }
}
