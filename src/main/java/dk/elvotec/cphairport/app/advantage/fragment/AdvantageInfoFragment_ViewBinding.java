/*
 * Connects AdvantageInfoFragment's view fields to the views of its inflated layout and releases
 * them again. The constructor first lets the base class bind, then looks up each view by id in the
 * source view, checking its class where the field needs a subclass, and reads the card spacing
 * dimension in whole pixels. unbind clears the same fields before the base class releases its own
 * bindings. Any bound field added to the fragment must be set in the constructor and nulled in
 * unbind.
 */
package dk.elvotec.cphairport.app.advantage.fragment;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;

public class AdvantageInfoFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AdvantageInfoFragment target;

    public AdvantageInfoFragment_ViewBinding(AdvantageInfoFragment target, View source) {
        super(target, source);

        // Kept so unbind can reach the fragment, and cleared there to detect a second unbind.
        this.target = target;

        // A missing id or a view of the wrong class makes the lookup fail, and the quoted field
        // name identifies which binding failed.
        target.mIVHeaderPic = Utils.findRequiredViewAsType(source, R.id.header_pic, "field 'mIVHeaderPic'", ImageView.class);
        // These three fields are typed View, so no class check is needed.
        target.mHeaderBackground = Utils.findRequiredView(source, R.id.header_background, "field 'mHeaderBackground'");
        target.mHeaderOverlayBottom = Utils.findRequiredView(source, R.id.header_overlay_bottom, "field 'mHeaderOverlayBottom'");
        target.mToolbarBackground = Utils.findRequiredView(source, R.id.toolbar_background, "field 'mToolbarBackground'");
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.advantage_info_scroll_view, "field 'mScrollView'", ListeningScrollView.class);
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.advantage_info_content_view, "field 'mContentView'", ViewGroup.class);
        target.mInfoCard = Utils.findRequiredViewAsType(source, R.id.advantage_info_card, "field 'mInfoCard'", CardLayout.class);
        target.mTVMemberName = Utils.findRequiredViewAsType(source, R.id.advantage_info_name, "field 'mTVMemberName'", TextView.class);
        target.mTVMemberEmail = Utils.findRequiredViewAsType(source, R.id.advantage_info_email, "field 'mTVMemberEmail'", TextView.class);
        target.mTVMemberPhone = Utils.findRequiredViewAsType(source, R.id.advantage_info_phone, "field 'mTVMemberPhone'", TextView.class);
        target.mTVPermissionNewsletter = Utils.findRequiredViewAsType(source, R.id.advantage_info_permission_newsletter, "field 'mTVPermissionNewsletter'", TextView.class);
        target.mTVPermissionParking = Utils.findRequiredViewAsType(source, R.id.advantage_info_permission_parking, "field 'mTVPermissionParking'", TextView.class);
        target.mBtnEdit = Utils.findRequiredViewAsType(source, R.id.advantage_info_button_edit, "field 'mBtnEdit'", Button.class);
        target.mHighlightsView = Utils.findRequiredViewAsType(source, R.id.advantage_info_items_recycler_view, "field 'mHighlightsView'", RecyclerView.class);
        target.mBtnLogout = Utils.findRequiredViewAsType(source, R.id.advantage_info_button_logout, "field 'mBtnLogout'", Button.class);
        target.mBtnDeleteAccount = Utils.findRequiredViewAsType(source, R.id.advantage_info_button_delete_account, "field 'mBtnDeleteAccount'", Button.class);

        Resources res = source.getContext().getResources();
        // getDimensionPixelSize rounds the dimension to an integer pixel size for the spacing
        // decoration.
        target.mSpacing = res.getDimensionPixelSize(R.dimen.card_list_spacing);
    }

    @Override
    public void unbind() {
        AdvantageInfoFragment target = this.target;
        // The target is cleared before the fields are nulled, so any later call throws. Nulling
        // the fields stops the fragment from holding views of a destroyed layout.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mIVHeaderPic = null;
        target.mHeaderBackground = null;
        target.mHeaderOverlayBottom = null;
        target.mToolbarBackground = null;
        target.mScrollView = null;
        target.mContentView = null;
        target.mInfoCard = null;
        target.mTVMemberName = null;
        target.mTVMemberEmail = null;
        target.mTVMemberPhone = null;
        target.mTVPermissionNewsletter = null;
        target.mTVPermissionParking = null;
        target.mBtnEdit = null;
        target.mHighlightsView = null;
        target.mBtnLogout = null;
        target.mBtnDeleteAccount = null;

        super.unbind();
    }
}
