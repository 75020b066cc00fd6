/*
 * Connects a FlightSubscriptionCard to the views in its layout. The constructor looks up each
 * child of source by id and writes it straight into the card's fields. unbind later sets every one
 * of those fields back to null. The card is held in target between the two calls, so unbind works
 * only once: a second call finds target null and throws IllegalStateException.
 */
package dk.elvotec.cphairport.app.home.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;
import dk.elvotec.cphairport.app.flights.widget.FlightDetailsLayout;

public class FlightSubscriptionCard_ViewBinding implements Unbinder {
  private FlightSubscriptionCard target;

  /**
   * Each required lookup throws if the id is missing from source or the view is not of the stated
   * class. The layout must therefore contain all twelve typed views and the highlight view.
   */
  public FlightSubscriptionCard_ViewBinding(FlightSubscriptionCard target, View source) {
    this.target = target;

    target.mIVIcon = Utils.findRequiredViewAsType(source, R.id.flight_card_icon, "field 'mIVIcon'", ImageView.class);
    target.mTVHeaderInfo = Utils.findRequiredViewAsType(source, R.id.flight_card_header_info, "field 'mTVHeaderInfo'", TextView.class);
    target.mBtnUnsubscribe = Utils.findRequiredViewAsType(source, R.id.flight_card_unsubscribe, "field 'mBtnUnsubscribe'", ImageButton.class);
    target.mExpandView = Utils.findRequiredViewAsType(source, R.id.flight_card_expand_view, "field 'mExpandView'", ConstraintLayout.class);
    target.mFlightDetailsLayout = Utils.findRequiredViewAsType(source, R.id.flight_card_flight_details, "field 'mFlightDetailsLayout'", FlightDetailsLayout.class);
    target.mBtnShowMore = Utils.findRequiredViewAsType(source, R.id.flight_card_show_more, "field 'mBtnShowMore'", Button.class);
    target.mIVExpandChevron = Utils.findRequiredViewAsType(source, R.id.flight_card_show_more_chevron, "field 'mIVExpandChevron'", ImageView.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.flight_card_loading_layout, "field 'mLoadingLayout'", LoadingLayout.class);
    target.mLayoutItinerary = Utils.findRequiredViewAsType(source, R.id.flight_card_itinerary, "field 'mLayoutItinerary'", ViewGroup.class);
    target.mBtnShowEarlierSteps = Utils.findRequiredViewAsType(source, R.id.flight_card_itinerary_show_steps, "field 'mBtnShowEarlierSteps'", Button.class);
    target.mLayoutItinerarySteps = Utils.findRequiredViewAsType(source, R.id.flight_card_itinerary_recycler_container, "field 'mLayoutItinerarySteps'", ViewGroup.class);
    target.mRecyclerItinerarySteps = Utils.findRequiredViewAsType(source, R.id.flight_card_itinerary_recycler_view, "field 'mRecyclerItinerarySteps'", RecyclerView.class);
    // The two return-flight buttons are optional lookups, so a layout without these ids leaves the
    // fields null instead of failing.
    target.mBtnNoToAddReturn = Utils.findOptionalViewAsType(source, R.id.return_flight_button_no, "field 'mBtnNoToAddReturn'", TextView.class);
    target.mBtnYesToAddReturn = Utils.findOptionalViewAsType(source, R.id.return_flight_button_yes, "field 'mBtnYesToAddReturn'", TextView.class);
    // Looked up without a class check, so any view type with this id is accepted.
    target.mVItineraryHighlight = Utils.findRequiredView(source, R.id.flight_card_itinerary_highlighted_step_view, "field 'mVItineraryHighlight'");
  }

  @Override
  public void unbind() {
    // Copied to a local before target is cleared so the card's fields can still be nulled
    // afterwards.
    FlightSubscriptionCard target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mIVIcon = null;
    target.mTVHeaderInfo = null;
    target.mBtnUnsubscribe = null;
    target.mExpandView = null;
    target.mFlightDetailsLayout = null;
    target.mBtnShowMore = null;
    target.mIVExpandChevron = null;
    target.mLoadingLayout = null;
    target.mLayoutItinerary = null;
    target.mBtnShowEarlierSteps = null;
    target.mLayoutItinerarySteps = null;
    target.mRecyclerItinerarySteps = null;
    target.mBtnNoToAddReturn = null;
    target.mBtnYesToAddReturn = null;
    target.mVItineraryHighlight = null;
  }
}
