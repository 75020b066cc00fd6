/*
 * Binds the five views of AdvantageFirstRunFragment by id from the source view and clears them in
 * unbind, which throws IllegalStateException if called a second time. A missing view, or one of
 * the wrong type, makes the constructor throw an exception that names the field.
 */
package dk.elvotec.cphairport.app.advantage.fragment;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.common.view.TextAnimator;
import dk.elvotec.cphairport.app.common.widget.ViewPagerIndicator;

import butterknife.internal.Utils;

public class AdvantageFirstRunFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AdvantageFirstRunFragment target;

  public AdvantageFirstRunFragment_ViewBinding(AdvantageFirstRunFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.first_run_pager, "field 'mPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.first_run_pager_indicator, "field 'mIndicator'", ViewPagerIndicator.class);
    target.mTextAnimator = Utils.findRequiredViewAsType(source, R.id.first_run_text, "field 'mTextAnimator'", TextAnimator.class);
    target.mBtnCreateAccount = Utils.findRequiredViewAsType(source, R.id.first_run_btn_create_account, "field 'mBtnCreateAccount'", Button.class);
    target.mBtnLogin = Utils.findRequiredViewAsType(source, R.id.first_run_btn_login, "field 'mBtnLogin'", Button.class);
  }

  @Override
  public void unbind() {
    AdvantageFirstRunFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mIndicator = null;
    target.mTextAnimator = null;
    target.mBtnCreateAccount = null;
    target.mBtnLogin = null;

    super.unbind();
  }
}
