/*
 * Connects the selection root fragment to its tab layout, view pager and sheet container, each
 * looked up as a required view of the stated type. It also reads the tab margin in pixels. unbind
 * nulls the three view fields; the int margin is left as it is. The target is cleared first, so a
 * second unbind throws IllegalStateException.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ParkingProductSelectionRootFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ParkingProductSelectionRootFragment target;

  public ParkingProductSelectionRootFragment_ViewBinding(
      ParkingProductSelectionRootFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mTabs = Utils.findRequiredViewAsType(source, R.id.parking_product_selection_tabs, "field 'mTabs'", TabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.parking_product_selection_view_pager, "field 'mPager'", ViewPager.class);
    target.mListFragmentContainer = Utils.findRequiredViewAsType(source, R.id.parking_product_selection_map_list_fragment_container, "field 'mListFragmentContainer'", FrameLayout.class);
    // getDimensionPixelSize rounds the dimension to whole pixels, which is the value passed to
    // TabLayouts.
    target.mTabMargin = source.getContext().getResources().getDimensionPixelSize(R.dimen.tab_margin);
  }

  @Override
  public void unbind() {
    ParkingProductSelectionRootFragment target = this.target;
     if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabs = null;
    target.mPager = null;
    target.mListFragmentContainer = null;

    super.unbind();
  }
}
