/*
 * Connects the parking root fragment's pager and custom tab layout, each a required view of its
 * stated type, and reads the tab margin in whole pixels. unbind clears the target, nulls both view
 * fields and then runs the base unbind. A second call throws IllegalStateException.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.common.widget.CPHTabLayout;

import butterknife.internal.Utils;

public class ParkingRootFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ParkingRootFragment target;

  public ParkingRootFragment_ViewBinding(ParkingRootFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'mTabs'", CPHTabLayout.class);
    target.mTabMargin = source.getContext().getResources().getDimensionPixelSize(R.dimen.tab_margin);
  }

  @Override
  public void unbind() {
    ParkingRootFragment target = this.target;
     if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    // The tab margin is a primitive copied from resources, so only the two view references need
    // clearing.
    target.mTabs = null;

    super.unbind();
  }
}
