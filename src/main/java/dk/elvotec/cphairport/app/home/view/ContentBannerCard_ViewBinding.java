/*
 * Binds the seven views of a ContentBannerCard (image, title, body, read-more and show-more
 * buttons, expand layout and chevron) by id, and nulls them on unbind.
 */
package dk.elvotec.cphairport.app.home.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ContentBannerCard_ViewBinding implements Unbinder {
    private ContentBannerCard target;

    public ContentBannerCard_ViewBinding(ContentBannerCard target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the given class; the quoted
        // field name appears in that error.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.content_banner_image, "field 'mImageView'", ImageView.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.content_banner_title, "field 'mTxtTitle'", TextView.class);
        target.mTxtBody = Utils.findRequiredViewAsType(source, R.id.content_banner_body, "field 'mTxtBody'", TextView.class);
        target.mBtnReadMore = Utils.findRequiredViewAsType(source, R.id.content_banner_read_more_btn, "field 'mBtnReadMore'", Button.class);
        // The expand area is fetched as LinearLayout, so the view with this id must be one.
        target.mExpandView = Utils.findRequiredViewAsType(source, R.id.content_banner_expand_view, "field 'mExpandView'", LinearLayout.class);
        target.mBtnShowMore = Utils.findRequiredViewAsType(source, R.id.content_banner_show_more, "field 'mBtnShowMore'", Button.class);
        target.mIVExpandChevron = Utils.findRequiredViewAsType(source, R.id.content_banner_show_more_chevron, "field 'mIVExpandChevron'", ImageView.class);
    }

    @Override
    public void unbind() {
        ContentBannerCard target = this.target;
        // Guards against a double unbind: the first call nulls target, so a second one throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field drops the card's references to its views after unbind.
        target.mImageView = null;
        target.mTxtTitle = null;
        target.mTxtBody = null;
        target.mBtnReadMore = null;
        target.mExpandView = null;
        target.mBtnShowMore = null;
        target.mIVExpandChevron = null;
    }
}
