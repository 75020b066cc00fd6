/*
 * Binds BaseListWithHeaderImageFragment's header image, title, toolbar background, RecyclerView,
 * list background and separator on top of the BaseFragment bindings. It also converts three
 * dimensions to whole pixels: the list padding, the toolbar height and the header height. Every
 * view here is required, so a layout missing one of them fails during construction, unlike the
 * optional toolbar buttons bound by the superclass.
 */
package dk.elvotec.cphairport.app.base.fragment;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class BaseListWithHeaderImageFragment_ViewBinding extends BaseFragment_ViewBinding {
    private BaseListWithHeaderImageFragment target;

    public BaseListWithHeaderImageFragment_ViewBinding(BaseListWithHeaderImageFragment target, View source) {
        // The superclass binds first, so mBtnBack is already set, or null, before the subclass
        // fields are filled.
        super(target, source);
        this.target = target;

        target.mIVHeaderImage = Utils.findRequiredViewAsType(source, R.id.list_header_view_image, "field 'mIVHeaderImage'", ImageView.class);
        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTVTitle'", TextView.class);
        target.mToolbarBackground = Utils.findRequiredView(source, R.id.toolbar_background, "field 'mToolbarBackground'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRecyclerViewBackground = Utils.findRequiredView(source, R.id.list_recycler_view_background, "field 'mRecyclerViewBackground'");
        target.mHeaderSeparator = Utils.findRequiredView(source, R.id.list_header_separator, "field 'mHeaderSeparator'");

        // getDimensionPixelSize rounds each dimension to an int pixel count, and these values feed
        // collapsedHeight and the snap threshold in the fragment's header animation.
        Resources resources = source.getContext().getResources();
        target.mDefaultListPadding = resources.getDimensionPixelSize(R.dimen.card_list_padding);
        target.mDefaultToolbarHeight = resources.getDimensionPixelSize(R.dimen.default_toolbar_height);
        target.mDefaultImageHeaderHeight = resources.getDimensionPixelSize(R.dimen.image_header_height_default);
    }

    @Override
    public void unbind() {
        BaseListWithHeaderImageFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIVHeaderImage = null;
        target.mTVTitle = null;
        target.mToolbarBackground = null;
        target.mRecyclerView = null;
        target.mRecyclerViewBackground = null;
        target.mHeaderSeparator = null;

        // The superclass fields are cleared last, after this binding has marked itself cleared.
        super.unbind();
    }
}
