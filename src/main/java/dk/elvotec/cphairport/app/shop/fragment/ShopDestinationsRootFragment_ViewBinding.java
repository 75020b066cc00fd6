/*
 * Binds ShopDestinationsRootFragment's view pager, search widget and tab layout by id and type. It
 * then resolves the small tab margin in pixels from the view's resources. unbind runs once per
 * binding: it detaches the target, nulls the three view fields and calls the base unbind last.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;

public class ShopDestinationsRootFragment_ViewBinding extends BaseFragment_ViewBinding {
    private ShopDestinationsRootFragment target;

    public ShopDestinationsRootFragment_ViewBinding(ShopDestinationsRootFragment target, View source) {
        super(target, source);
        this.target = target;

        // Each lookup throws IllegalStateException naming the field if the id is missing or the
        // view has another type.
        target.mViewPager    = Utils.findRequiredViewAsType(source, R.id.shop_destinations_view_pager, "field 'mViewPager'"   , ViewPager.class);

        target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.toolbar_search              , "field 'mSearchWidget'", SearchWidget.class);
        target.mTabLayout    = Utils.findRequiredViewAsType(source, R.id.toolbar_tabs                , "field 'mTabLayout'"   , TabLayout.class);

        Context  context   = source.getContext();
        Resources resources = context.getResources();
        // getDimensionPixelSize rounds to whole pixels; the fragment doubles this value for the
        // tab layout.
        target.mTabMargin  = resources.getDimensionPixelSize(R.dimen.tab_margin_small);
    }

    @Override
    public void unbind() {
        ShopDestinationsRootFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared first, so a repeated unbind fails the check above; mTabMargin keeps its value,
        // being an int.
        this.target = null;

        target.mViewPager    = null;

        target.mSearchWidget = null;
        target.mTabLayout    = null;

        super.unbind();
    }
}
