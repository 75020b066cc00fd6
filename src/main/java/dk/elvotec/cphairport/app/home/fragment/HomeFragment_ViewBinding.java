/*
 * Connects HomeFragment's annotated fields to the inflated layout and later clears them. The
 * constructor looks up each view by id after the base class binds its own fields, then reads the
 * card spacing in pixels. unbind nulls the same fields and may be called only once.
 */
package dk.elvotec.cphairport.app.home.fragment;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class HomeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    super(target, source);

    this.target = target;

    // A missing id or a view of the wrong type throws; the quoted field name appears in that
    // error.
    target.mIVCPHLogo = Utils.findRequiredViewAsType(source, R.id.home_toolbar_cph_logo, "field 'mIVCPHLogo'", ImageView.class);
    target.mIVCPHLogoGlow = Utils.findRequiredViewAsType(source, R.id.home_toolbar_cph_logo_glow, "field 'mIVCPHLogoGlow'", ImageView.class);
    target.mIVToolbarBackground = Utils.findRequiredViewAsType(source, R.id.home_toolbar_bg, "field 'mIVToolbarBackground'", ImageView.class);
    target.mAdvantageContainer = Utils.findRequiredView(source, R.id.home_toolbar_advantage_container, "field 'mAdvantageContainer'");
    target.mIVUserProfileImage = Utils.findRequiredViewAsType(source, R.id.home_toolbar_advantage_icon, "field 'mIVUserProfileImage'", ImageView.class);
    target.mTVAdvantageName = Utils.findRequiredViewAsType(source, R.id.home_toolbar_advantage_name, "field 'mTVAdvantageName'", TextView.class);
    target.mTVAdvantageLogin = Utils.findRequiredViewAsType(source, R.id.home_toolbar_advantage_login, "field 'mTVAdvantageLogin'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRVBackground = Utils.findRequiredView(source, R.id.recycler_view_background, "field 'mRVBackground'");

    Resources res = source.getContext().getResources();

    // getDimensionPixelSize rounds the dimension to whole pixels.
    target.mCardListSpacing = res.getDimensionPixelSize(R.dimen.card_list_spacing);
  }

  @Override
  public void unbind() {
    HomeFragment target =
      this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target =
      null;

    target.mIVCPHLogo =
      null;
    target.mIVCPHLogoGlow =
      null;
    target.mIVToolbarBackground =
      null;
    target.mAdvantageContainer =
      null;
    target.mIVUserProfileImage =
      null;
    target.mTVAdvantageName =
      null;
    target.mTVAdvantageLogin =
      null;
    target.mRecyclerView =
      null;
    target.mRVBackground =
      null;


    // The base fields are cleared after this class's own fields.
    super.unbind();
  }
}
