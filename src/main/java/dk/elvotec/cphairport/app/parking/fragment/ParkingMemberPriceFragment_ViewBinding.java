/*
 * Binds the member-price fragment's views and two spacing dimensions from an inflated layout, and
 * clears them again on unbind. The constructor first runs the base binding and keeps the fragment
 * in a field. It then assigns twelve view fields found by id, where each lookup fails if the id is
 * absent, and reads two pixel sizes from the context's resources. unbind must run after the
 * constructor and only once: it drops the fragment reference before nulling the views, and hands
 * over to the base class last.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;

import butterknife.internal.Utils;

public class ParkingMemberPriceFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * The fragment whose fields are filled. unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private ParkingMemberPriceFragment target;

  public ParkingMemberPriceFragment_ViewBinding(ParkingMemberPriceFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup searches the source hierarchy. The quoted field name only labels the error
    // raised when the id is missing or, for typed lookups, when the view is not of the given
    // class.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.parking_member_price_scroll_view, "field 'mScrollView'", ListeningScrollView.class);
    target.mHeaderImage = Utils.findRequiredViewAsType(source, R.id.facility_details_header_image, "field 'mHeaderImage'", ImageView.class);
    // These three are kept as plain View, so no type check is made on them.
    target.mHeaderOverlayTop = Utils.findRequiredView(source, R.id.header_overlay_top, "field 'mHeaderOverlayTop'");
    target.mHeaderOverlayBottom = Utils.findRequiredView(source, R.id.header_overlay_bottom, "field 'mHeaderOverlayBottom'");
    target.mToolbarBackground = Utils.findRequiredView(source, R.id.toolbar_background, "field 'mToolbarBackground'");
    target.mTVHeader = Utils.findRequiredViewAsType(source, R.id.parking_member_price_header, "field 'mTVHeader'", TextView.class);
    target.mTVDiscountBanner = Utils.findRequiredViewAsType(source, R.id.parking_member_price_discount_banner, "field 'mTVDiscountBanner'", TextView.class);
    target.mAdvantagesBullets = Utils.findRequiredViewAsType(source, R.id.parking_member_price_advantages_bullets, "field 'mAdvantagesBullets'", LinearLayout.class);
    target.mTVNonMemberPrice = Utils.findRequiredViewAsType(source, R.id.parking_member_price_non_member_price, "field 'mTVNonMemberPrice'", TextView.class);
    target.mTVButtonReserve = Utils.findRequiredViewAsType(source, R.id.parking_member_price_button_reserve, "field 'mTVButtonReserve'", TextView.class);
    target.mTVMemberPrice = Utils.findRequiredViewAsType(source, R.id.parking_member_price_member_price, "field 'mTVMemberPrice'", TextView.class);
    target.mTVButtonLogin = Utils.findRequiredViewAsType(source, R.id.parking_member_price_button_login, "field 'mTVButtonLogin'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize converts the dimension to whole pixels for the current display
    // density, so these fields hold device pixels, not dp.
    target.mBulletGap = res.getDimensionPixelSize(R.dimen.text_bullet_gap);
    target.mBulletSpacing = res.getDimensionPixelSize(R.dimen.default_spacing_half);
  }

  @Override
  public void unbind() {
    ParkingMemberPriceFragment target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mHeaderImage = null;
    target.mHeaderOverlayTop = null;
    target.mHeaderOverlayBottom = null;
    target.mToolbarBackground = null;
    target.mTVHeader = null;
    target.mTVDiscountBanner = null;
    target.mAdvantagesBullets = null;
    target.mTVNonMemberPrice = null;
    target.mTVButtonReserve = null;
    target.mTVMemberPrice = null;
    target.mTVButtonLogin = null;

    // The base binding is released last, after this class's own fields.
    super.unbind();
  }
}
