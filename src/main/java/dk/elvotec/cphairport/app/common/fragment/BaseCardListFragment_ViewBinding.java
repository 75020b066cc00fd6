/*
 * Butter Knife binding for BaseCardListFragment. After the base blur binding runs, it binds the
 * card list container and reads the card spacing in pixels. unbind clears the container and then
 * the base bindings, and throws if it is called twice.
 */
package dk.elvotec.cphairport.app.common.fragment;

import android.view.View;
import android.widget.LinearLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment_ViewBinding;

import butterknife.internal.Utils;

public class BaseCardListFragment_ViewBinding extends BaseBlurFragment_ViewBinding {
  private BaseCardListFragment target;

  public BaseCardListFragment_ViewBinding(BaseCardListFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mCardListContainer = Utils.findRequiredViewAsType(source, R.id.card_list_container, "field 'mCardListContainer'", LinearLayout.class);
    // Resolved from the context of the bound view; the int stays set after unbind.
    target.mSpacing = source.getContext().getResources().getDimensionPixelSize(R.dimen.card_list_spacing);
  }

  @Override
  public void unbind() {
    BaseCardListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCardListContainer = null;

    super.unbind();
  }
}
