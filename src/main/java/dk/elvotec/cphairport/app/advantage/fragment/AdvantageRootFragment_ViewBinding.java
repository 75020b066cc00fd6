/*
 * Binds AdvantageRootFragment's pager and tab strip from its layout after the base bindings, and
 * clears both in unbind before the base class unbinds. A second unbind throws
 * IllegalStateException because the target was already released.
 */
package dk.elvotec.cphairport.app.advantage.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.common.widget.CPHTabLayout;

public class AdvantageRootFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AdvantageRootFragment target;

    public AdvantageRootFragment_ViewBinding(AdvantageRootFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
        target.mTabs = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'mTabs'", CPHTabLayout.class);
    }

    @Override
    public void unbind() {
        AdvantageRootFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mPager = null;
        target.mTabs = null;

        super.unbind();
    }
}
