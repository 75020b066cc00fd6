/*
 * Binds the image, title, description and variant containers, show-more button and loading layout
 * of ParkingServiceCard from its inflated layout, and clears them again on unbind. Each lookup
 * checks both the id and the expected view class.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;

import butterknife.internal.Utils;

public class ParkingServiceCard_ViewBinding implements Unbinder {
  private ParkingServiceCard target;

  public ParkingServiceCard_ViewBinding(ParkingServiceCard target, View source) {
    this.target = target;

    // Throws IllegalStateException if the id is missing from the source or the found view is not
    // of the given class.
    target.mIVImage = Utils.findRequiredViewAsType(source, R.id.parking_service_image, "field 'mIVImage'", ImageView.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.parking_service_title, "field 'mTVTitle'", TextView.class);
    target.mDescriptionContainer = Utils.findRequiredViewAsType(source, R.id.parking_service_description_container, "field 'mDescriptionContainer'", LinearLayout.class);
    target.mVariantsContainer = Utils.findRequiredViewAsType(source, R.id.parking_service_variants_container, "field 'mVariantsContainer'", LinearLayout.class);
    target.mBtnShowMore = Utils.findRequiredViewAsType(source, R.id.parking_service_button_show_more, "field 'mBtnShowMore'", Button.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.parking_service_loading_layout, "field 'mLoadingLayout'", LoadingLayout.class);
  }

  @Override
  public void unbind() {
    ParkingServiceCard target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All six view fields are nulled so the card keeps no reference to these views after unbind.
    target.mIVImage = null;
    target.mTVTitle = null;
    target.mDescriptionContainer = null;
    target.mVariantsContainer = null;
    target.mBtnShowMore = null;
    target.mLoadingLayout = null;
  }
}
