/*
 * Binds each annotated view field of FacilityDetailsFragment, and the toolbar-height dimension, to
 * a fragment instance from an inflated view tree, and clears them again. The constructor calls the
 * base binding first and then looks up each view by id, failing if a view is missing or has the
 * wrong type. unbind clears the fields in the reverse role. A binding can be unbound only once,
 * because target is cleared on the first call.
 */
package dk.elvotec.cphairport.app.facilities.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;

import butterknife.internal.Utils;

public class FacilityDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FacilityDetailsFragment target;

    /**
     * The base constructor runs first so the inherited BaseFragment fields are bound before this
     * class's own. Each findRequiredViewAsType call throws if the id is absent or the view is not
     * of the given class, and the quoted field name is used in that error message.
     */
    public FacilityDetailsFragment_ViewBinding(FacilityDetailsFragment targFragment, View source) {
        super(targFragment, source);
        this.target = targFragment;
        targFragment.mIVHeaderImage = Utils.findRequiredViewAsType(source, R.id.facility_details_header_image, "field 'mIVHeaderImage'", ImageView.class);
        targFragment.mIVHeaderLogo = Utils.findRequiredViewAsType(source, R.id.facility_details_header_logo, "field 'mIVHeaderLogo'", ImageView.class);
        targFragment.mToolbarBackground = Utils.findRequiredView(source, R.id.toolbar_background, "field 'mToolbarBackground'");
        targFragment.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ListeningScrollView.class);
        targFragment.mScrollViewBackground = Utils.findRequiredView(source, R.id.scroll_view_background, "field 'mScrollViewBackground'");
        targFragment.mHeaderSeparator = Utils.findRequiredView(source, R.id.list_header_separator, "field 'mHeaderSeparator'");
        targFragment.mContentView = Utils.findRequiredViewAsType(source, R.id.facility_details_content_view, "field 'mContentView'", ConstraintLayout.class);
        targFragment.mTVTitle = Utils.findRequiredViewAsType(source, R.id.facility_details_title, "field 'mTVTitle'", TextView.class);
        targFragment.mBtnOrder = Utils.findRequiredViewAsType(source, R.id.facility_details_button_order, "field 'mBtnOrder'", Button.class);
        targFragment.mTVDescription = Utils.findRequiredViewAsType(source, R.id.facility_details_description, "field 'mTVDescription'", TextView.class);
        targFragment.mBtnMap = Utils.findRequiredViewAsType(source, R.id.facility_details_button_map, "field 'mBtnMap'", Button.class);
        targFragment.mBtnPhone = Utils.findRequiredViewAsType(source, R.id.facility_details_button_phone, "field 'mBtnPhone'", Button.class);
        targFragment.mBtnEmail = Utils.findRequiredViewAsType(source, R.id.facility_details_button_email, "field 'mBtnEmail'", Button.class);
        targFragment.mBtnWebsite = Utils.findRequiredViewAsType(source, R.id.facility_details_button_website, "field 'mBtnWebsite'", Button.class);
        targFragment.mBtnMenu = Utils.findRequiredViewAsType(source, R.id.facility_details_button_menu, "field 'mBtnMenu'", Button.class);
        targFragment.mTVOpeningHoursHeader = Utils.findRequiredViewAsType(source, R.id.facility_details_opening_hours_header, "field 'mTVOpeningHoursHeader'", TextView.class);
        targFragment.mTVOpeningHoursLeft = Utils.findRequiredViewAsType(source, R.id.facility_details_opening_hours_left, "field 'mTVOpeningHoursLeft'", TextView.class);
        targFragment.mTVOpeningHoursRight = Utils.findRequiredViewAsType(source, R.id.facility_details_opening_hours_right, "field 'mTVOpeningHoursRight'", TextView.class);
        targFragment.mCVBanner = Utils.findRequiredViewAsType(source, R.id.facility_details_banner, "field 'mCVBanner'", CardView.class);
        targFragment.mTVBanner = Utils.findRequiredViewAsType(source, R.id.facility_details_banner_text, "field 'mTVBanner'", TextView.class);

        // The dimension is converted to whole pixels from the resources of the inflated view's
        // context; applyScrollEffects uses it as the toolbar height.
        targFragment.mToolbarHeight = source.getContext().getResources().getDimensionPixelSize(R.dimen.default_toolbar_height);
    }

    /**
     * Unbinding drops the fragment's references to the destroyed views. Calling it a second time
     * throws, because target is already null.
     */
    @Override
    public void unbind() {
        FacilityDetailsFragment targFragment = this.target;
        if (targFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // target is cleared first, so a repeated call fails the null check above.
            this.target = null;
            targFragment.mIVHeaderImage = null;
            targFragment.mIVHeaderLogo = null;
            targFragment.mToolbarBackground = null;
            targFragment.mScrollView = null;
            targFragment.mScrollViewBackground = null;
            targFragment.mHeaderSeparator = null;
            targFragment.mContentView = null;
            targFragment.mTVTitle = null;
            targFragment.mBtnOrder = null;
            targFragment.mTVDescription = null;
            targFragment.mBtnMap = null;
            targFragment.mBtnPhone = null;
            targFragment.mBtnEmail = null;
            targFragment.mBtnWebsite = null;
            targFragment.mBtnMenu = null;
            targFragment.mTVOpeningHoursHeader = null;
            targFragment.mTVOpeningHoursLeft = null;
            targFragment.mTVOpeningHoursRight = null;
            targFragment.mCVBanner = null;
            targFragment.mTVBanner = null;
            // The base class's fields are cleared last, after this class's own.
            super.unbind();
        }
    }
}
