/*
 * Binds ShopCategoryFragment's annotated fields to its layout through ButterKnife. The constructor
 * looks up each view by id in the source view, checks its type, and reads the three dimensions as
 * pixel sizes through the source view's resources. unbind clears those view references and may run
 * only once for each binding.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.common.widget.HorizontalIndicatorRecyclerView;

import butterknife.internal.Utils;

public class ShopCategoryFragment_ViewBinding extends BaseFragment_ViewBinding {

    private ShopCategoryFragment target;

    public ShopCategoryFragment_ViewBinding(ShopCategoryFragment target, View source) {
        super(target, source);

        this.target = target;

        // Utils.findRequiredView and findRequiredViewAsType throw when a view with the id is
        // missing, and the typed form also throws when the view has the wrong class; the quoted
        // field name is used in that error message.
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", ConstraintLayout.class);
        target.mBtnSearch = Utils.findRequiredViewAsType(source, R.id.toolbar_button_search, "field 'mBtnSearch'", ImageButton.class);
        target.mBtnFilter = Utils.findRequiredViewAsType(source, R.id.toolbar_button_filter, "field 'mBtnFilter'", ImageButton.class);
        target.mBtnSort = Utils.findRequiredViewAsType(source, R.id.toolbar_button_sort, "field 'mBtnSort'", Button.class);
        target.mIVImage = Utils.findRequiredViewAsType(source, R.id.shop_category_header_image, "field 'mIVImage'", ImageView.class);
        target.mIVIcon = Utils.findRequiredViewAsType(source, R.id.shop_category_header_icon, "field 'mIVIcon'", ImageView.class);
        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.shop_category_header_title, "field 'mTVTitle'", TextView.class);
        target.mRecyclerViewTabs = Utils.findRequiredViewAsType(source, R.id.shop_category_header_categories_recycler_view, "field 'mRecyclerViewTabs'", HorizontalIndicatorRecyclerView.class);
        target.mSeparator = Utils.findRequiredView(source, R.id.shop_category_header_separator, "field 'mSeparator'");
        target.mRecyclerViewBackground = Utils.findRequiredView(source, R.id.recycler_view_background, "field 'mRecyclerViewBackground'");
        target.mToolbarBackground = Utils.findRequiredView(source, R.id.toolbar_background, "field 'mToolbarBackground'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.shop_category_recycler_view, "field 'mRecyclerView'", RecyclerView.class);

        // getDimensionPixelSize converts each dimension to whole pixels, rounding a nonzero size
        // up to at least one pixel.
        Resources res = source.getContext().getResources();
        target.mCategoriesHeight = res.getDimensionPixelSize(R.dimen.shop_category_tabs_height);
        target.mHeaderHeight = res.getDimensionPixelSize(R.dimen.image_header_height_large);
        target.mToolbarHeight = res.getDimensionPixelSize(R.dimen.default_toolbar_height);
    }

    @Override
    public void unbind() {
        ShopCategoryFragment target = this.target;
        // A second call finds target already null and throws, so each binding can be cleared only
        // once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The pixel-size ints are left as they are, and only the view references are dropped.
        target.mContentView = null;
        target.mBtnSearch = null;
        target.mBtnFilter = null;
        target.mBtnSort = null;
        target.mIVImage = null;
        target.mIVIcon = null;
        target.mTVTitle = null;
        target.mRecyclerViewTabs = null;
        target.mSeparator = null;
        target.mRecyclerViewBackground = null;
        target.mToolbarBackground = null;
        target.mRecyclerView = null;

        super.unbind();
    }
}
