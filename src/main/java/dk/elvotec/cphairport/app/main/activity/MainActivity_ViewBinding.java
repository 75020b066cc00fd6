/*
 * Butter Knife binding for MainActivity. After the base-class binding fills the inherited fields,
 * it assigns the container, drawer, logo, cart floater and debug toggle views. It also gathers the
 * eight drawer menu items into one array and reads the sliding menu width in pixels. unbind nulls
 * the same view fields and then lets the base binding clear its own.
 */
package dk.elvotec.cphairport.app.main.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.activity.BaseFragmentActivity_ViewBinding;
import dk.elvotec.cphairport.app.common.widget.CartFloaterWidget;
import dk.elvotec.cphairport.app.main.widget.LogoView;

import butterknife.internal.Utils;

public class MainActivity_ViewBinding extends BaseFragmentActivity_ViewBinding
{

    /**
     * Kept separate from the superclass's target so that each level checks and clears its own
     * state.
     */
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity mainactivity, View view)
    {
        // The base binding runs first, so inherited fields are already set when these are
        // assigned.
        super(mainactivity, view);
        target = mainactivity;
        mainactivity.mContainer = Utils.findRequiredViewAsType(view, R.id.container, "field 'mContainer'", FrameLayout.class);
        mainactivity.mDrawerMenuItemsContainer = Utils.findRequiredViewAsType(view, R.id.menu_items_container, "field 'mDrawerMenuItemsContainer'", LinearLayout.class);
        mainactivity.mLogoLayout = Utils.findRequiredViewAsType(view, R.id.logo_layout, "field 'mLogoLayout'", FrameLayout.class);
        mainactivity.mLogoShape = Utils.findRequiredViewAsType(view, R.id.logo_shape, "field 'mLogoShape'", LogoView.class);
        mainactivity.mLogoText = Utils.findRequiredViewAsType(view, R.id.logo_text, "field 'mLogoText'", ImageView.class);
        mainactivity.mDrawer = Utils.findRequiredViewAsType(view, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
        mainactivity.mDrawerLayout = Utils.findRequiredViewAsType(view, R.id.drawer, "field 'mDrawerLayout'", RelativeLayout.class);
        // Bound as a plain View with no cast, so any view type under content_gradient is accepted.
        mainactivity.mIVContentGradient = Utils.findRequiredView(view, R.id.content_gradient, "field 'mIVContentGradient'");
        mainactivity.mCartFloaterShop = Utils.findRequiredViewAsType(view, R.id.cart_floater_shop, "field 'mCartFloaterShop'", CartFloaterWidget.class);
        mainactivity.mTVToggleTestServer = Utils.findRequiredViewAsType(view, R.id.text_view_sliding_menu_debug_toggle, "field 'mTVToggleTestServer'", Button.class);
        // Array order follows this list: index 0 is home, then flights, parking, advantage,
        // storeguide, dining, shopping and info. Every entry comes from findRequiredView, which
        // fails rather than returning null, so the filtered array keeps all eight.
        mainactivity.mDrawerMenuItems = Utils.arrayFilteringNull(new View[] {
            Utils.findRequiredView(view, R.id.menu_item_home, "field 'mDrawerMenuItems'"), Utils.findRequiredView(view, R.id.menu_item_flights, "field 'mDrawerMenuItems'"), Utils.findRequiredView(view, R.id.menu_item_parking, "field 'mDrawerMenuItems'"), Utils.findRequiredView(view, R.id.menu_item_advantage, "field 'mDrawerMenuItems'"), Utils.findRequiredView(view, R.id.menu_item_storeguide, "field 'mDrawerMenuItems'"), Utils.findRequiredView(view, R.id.menu_item_dining, "field 'mDrawerMenuItems'"), Utils.findRequiredView(view, R.id.menu_item_shopping, "field 'mDrawerMenuItems'"), Utils.findRequiredView(view, R.id.menu_item_info_btn, "field 'mDrawerMenuItems'")
        });
        // A resource value rather than a view, converted to whole pixels for the current screen
        // density; unbind leaves it untouched.
        mainactivity.mSlidingMenuWidth = view.getContext().getResources().getDimensionPixelSize(R.dimen.sliding_menu_width);
    }

    @Override
    public void unbind()
    {
        MainActivity mainactivity = target;
        // A second unbind throws here, before it reaches the base binding.
        if(mainactivity == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        } else
        {
            target = null;
            mainactivity.mContainer = null;
            mainactivity.mDrawerMenuItemsContainer = null;
            mainactivity.mLogoLayout = null;
            mainactivity.mLogoShape = null;
            mainactivity.mLogoText = null;
            mainactivity.mDrawer = null;
            mainactivity.mDrawerLayout = null;
            mainactivity.mIVContentGradient = null;
            mainactivity.mCartFloaterShop = null;
            mainactivity.mTVToggleTestServer = null;
            mainactivity.mDrawerMenuItems = null;
            // Called last, after this class's fields are cleared, so the base binding releases its
            // own views afterwards.
            super.unbind();
            return;
        }
    }
}
