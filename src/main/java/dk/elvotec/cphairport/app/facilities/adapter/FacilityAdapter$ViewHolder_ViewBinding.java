/*
 * Binds a facility card holder's image, title, subtitle and banner views, and reads the large card
 * icon size in pixels from the source view's resources. Unbind nulls only the four views. A second
 * unbind throws IllegalStateException.
 */
package dk.elvotec.cphairport.app.facilities.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class FacilityAdapter$ViewHolder_ViewBinding implements Unbinder {
  private dk.elvotec.cphairport.app.facilities.adapter.FacilityAdapter.ViewHolder target;

  public FacilityAdapter$ViewHolder_ViewBinding(dk.elvotec.cphairport.app.facilities.adapter.FacilityAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, dk.elvotec.cphairport.R.id.facility_image, "field 'mImageView'", android.widget.ImageView.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, dk.elvotec.cphairport.R.id.facility_title, "field 'mTVTitle'", android.widget.TextView.class);
    target.mTVSubtitle = Utils.findRequiredViewAsType(source, dk.elvotec.cphairport.R.id.facility_subtitle, "field 'mTVSubtitle'", android.widget.TextView.class);
    target.mTVBanner = Utils.findRequiredViewAsType(source, dk.elvotec.cphairport.R.id.facility_banner, "field 'mTVBanner'", android.widget.TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize rounds to a whole pixel count of at least 1 for a non-zero size. The
    // result is used as the Picasso resize size and for the circular radius.
    target.mIconSize = res.getDimensionPixelSize(dk.elvotec.cphairport.R.dimen.card_icon_size_large);
  }

  @Override
  public void unbind() {
    dk.elvotec.cphairport.app.facilities.adapter.FacilityAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // mIconSize is a primitive int, so it keeps its value after unbinding.
    target.mImageView = null;
    target.mTVTitle = null;
    target.mTVSubtitle = null;
    target.mTVBanner = null;
  }
}
