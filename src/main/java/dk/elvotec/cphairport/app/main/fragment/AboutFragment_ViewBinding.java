/*
 * Connects AboutFragment's annotated fields to its inflated layout. The constructor first lets
 * BaseFragment_ViewBinding bind the same source, then looks up each About view by id and reads the
 * toolbar height. unbind clears those fields and hands over to the parent's unbind last, reversing
 * the order of binding. A second unbind throws.
 */
package dk.elvotec.cphairport.app.main.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;

import butterknife.internal.Utils;

public class AboutFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AboutFragment target;

    public AboutFragment_ViewBinding(AboutFragment target, View source) {
        // The parent binding runs first on the same source view and keeps its own state for its
        // own unbind.
        super(target, source);

        // This class keeps its own typed reference, which unbind checks and clears.
        this.target = target;

        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ListeningScrollView.class);
        // Fields declared as plain View use findRequiredView, which skips the type check but still
        // throws when the id is missing.
        target.mScrollViewBackground = Utils.findRequiredView(source, R.id.scroll_view_background, "field 'mScrollViewBackground'");
        target.mIVHeaderImage = Utils.findRequiredViewAsType(source, R.id.about_header_image, "field 'mIVHeaderImage'", ImageView.class);
        target.mHeaderOverlay = Utils.findRequiredView(source, R.id.about_header_overlay, "field 'mHeaderOverlay'");
        target.mHeaderSeparator = Utils.findRequiredView(source, R.id.list_header_separator, "field 'mHeaderSeparator'");
        target.mToolbarBackground = Utils.findRequiredView(source, R.id.toolbar_background, "field 'mToolbarBackground'");
        // Each button lookup checks that the view is the declared Button or ImageButton, and the
        // quoted name appears in the error when it is not.
        target.mBtnPhone = Utils.findRequiredViewAsType(source, R.id.about_button_phone, "field 'mBtnPhone'", Button.class);
        target.mBtnEmail = Utils.findRequiredViewAsType(source, R.id.about_button_email, "field 'mBtnEmail'", Button.class);
        target.mBtnSocialFacebook = Utils.findRequiredViewAsType(source, R.id.about_social_facebook, "field 'mBtnSocialFacebook'", ImageButton.class);
        target.mBtnSocialTwitter = Utils.findRequiredViewAsType(source, R.id.about_social_twitter, "field 'mBtnSocialTwitter'", ImageButton.class);
        target.mBtnSocialInstagram = Utils.findRequiredViewAsType(source, R.id.about_social_instagram, "field 'mBtnSocialInstagram'", ImageButton.class);
        target.mBtnSocialYoutube = Utils.findRequiredViewAsType(source, R.id.about_social_youtube, "field 'mBtnSocialYoutube'", ImageButton.class);
        target.mBtnNovasa = Utils.findRequiredViewAsType(source, R.id.about_novasa_logo, "field 'mBtnDeveloper'", ImageButton.class);
        target.mBtnTerms = Utils.findRequiredViewAsType(source, R.id.about_button_terms, "field 'mBtnTerms'", Button.class);
        target.mBtnPrivacy = Utils.findRequiredViewAsType(source, R.id.about_button_privacy, "field 'mBtnPrivacy'", Button.class);
        target.mBtnCookies = Utils.findRequiredViewAsType(source, R.id.about_button_cookies, "field 'mBtnCookies'", Button.class);
        target.mTVAppVersion = Utils.findRequiredViewAsType(source, R.id.about_app_version, "field 'mTVAppVersion'", TextView.class);
        target.mTVDeviceInfo = Utils.findRequiredViewAsType(source, R.id.about_device_info, "field 'mTVDeviceInfo'", TextView.class);
        // The toolbar height is converted to whole pixels for animateHeader's scroll arithmetic.
        target.mToolbarHeight = source.getContext().getResources().getDimensionPixelSize(R.dimen.default_toolbar_height);
    }

    @Override
    public void unbind() {
        AboutFragment target = this.target;
        // target is cleared before the fields, so a second call stops at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // mToolbarHeight is an int, not a view, so it is not reset.
        target.mScrollView = null;
        target.mScrollViewBackground = null;
        target.mIVHeaderImage = null;
        target.mHeaderOverlay = null;
        target.mHeaderSeparator = null;
        target.mToolbarBackground = null;
        target.mBtnPhone = null;
        target.mBtnEmail = null;
        target.mBtnSocialFacebook = null;
        target.mBtnSocialTwitter = null;
        target.mBtnSocialInstagram = null;
        target.mBtnSocialYoutube = null;
        target.mBtnNovasa = null;
        target.mBtnTerms = null;
        target.mBtnPrivacy = null;
        target.mBtnCookies = null;
        target.mTVAppVersion = null;
        target.mTVDeviceInfo = null;

        // The parent's bindings are released last, the reverse of the constructor's order.
        super.unbind();
    }
}
