/*
 * Connects the fragment's six view fields to views in the source view by id, after the base
 * binding, and clears them again in unbind.
 */
package dk.elvotec.cphairport.app.home.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.home.view.ItineraryStepDetailsLayout;

public class ItineraryStepDetailsFragment_ViewBinding extends BaseBlurFragment_ViewBinding {
  private ItineraryStepDetailsFragment target;

  public ItineraryStepDetailsFragment_ViewBinding(ItineraryStepDetailsFragment target,
      View source) {
    // The base fields are bound first.
    super(target, source);
    this.target = target;

    // Each lookup throws, naming the field, if the view is missing or has the wrong type.
    target.mDetailsCard = Utils.findRequiredViewAsType(source, R.id.itinerary_step_details_card, "field 'mDetailsCard'", CardLayout.class);
    target.mBtnCloseDetails = Utils.findRequiredViewAsType(source, R.id.itinerary_step_details_close, "field 'mBtnCloseDetails'", Button.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.itinerary_step_details_title, "field 'mTVTitle'", TextView.class);
    target.mTVSubtitle = Utils.findRequiredViewAsType(source, R.id.itinerary_step_details_subtitle, "field 'mTVSubtitle'", TextView.class);
    target.mTVTag = Utils.findRequiredViewAsType(source, R.id.itinerary_step_details_tag, "field 'mTVTag'", TextView.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.itinerary_step_details_content_layout, "field 'mContentLayout'", ItineraryStepDetailsLayout.class);
  }

  /**
   * A second call throws. Fields are nulled before the base unbind, and the fragment checks
   * mDetailsCard for null for this reason.
   */
  @Override
  public void unbind() {
    ItineraryStepDetailsFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mDetailsCard = null;
    target.mBtnCloseDetails = null;
    target.mTVTitle = null;
    target.mTVSubtitle = null;
    target.mTVTag = null;
    target.mContentLayout = null;

    super.unbind();
  }
}
