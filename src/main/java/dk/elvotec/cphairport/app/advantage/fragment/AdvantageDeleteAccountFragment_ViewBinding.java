/*
 * Binds and releases the views of AdvantageDeleteAccountFragment in the Butter Knife pattern. The
 * constructor runs the base binding and then looks up each field's view by id in the source view;
 * unbind clears them again. findRequiredViewAsType throws an exception that names the field when a
 * view is missing or has the wrong type.
 */
package dk.elvotec.cphairport.app.advantage.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class AdvantageDeleteAccountFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AdvantageDeleteAccountFragment target;

  public AdvantageDeleteAccountFragment_ViewBinding(AdvantageDeleteAccountFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTitle'", TextView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.advantage_delete_account_text, "field 'mText'", TextView.class);
    target.mTextReceipt = Utils.findRequiredViewAsType(source, R.id.advantage_delete_account_text_receipt, "field 'mTextReceipt'", TextView.class);
    target.mBtnOK = Utils.findRequiredViewAsType(source, R.id.advantage_delete_account_button_ok, "field 'mBtnOK'", Button.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.advantage_delete_account_button_cancel, "field 'mBtnCancel'", Button.class);
    target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.advantage_delete_account_button_confirm, "field 'mBtnConfirm'", Button.class);
  }

  @Override
  public void unbind() {
    AdvantageDeleteAccountFragment target = this.target;
    // Each binding can be unbound only once; a second call finds target already cleared and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to the destroyed view hierarchy.
    target.mTitle = null;
    target.mText = null;
    target.mTextReceipt = null;
    target.mBtnOK = null;
    target.mBtnCancel = null;
    target.mBtnConfirm = null;

    // The base unbind runs last, after this class's own fields are cleared.
    super.unbind();
  }
}
