/*
 * ButterKnife binding that assigns the title and checkmark views of a
 * CardItemList.CheckMarkItemViewPopulater from its inflated cell, and clears them again on unbind.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class CardItemList$CheckMarkItemViewPopulater_ViewBinding implements Unbinder
{
  private CardItemList.CheckMarkItemViewPopulater target;

  public CardItemList$CheckMarkItemViewPopulater_ViewBinding(CardItemList.CheckMarkItemViewPopulater target, View source)
  {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type.
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.cell_title, "field 'mTVTitle'", TextView.class);
    target.mIVCheckmark = Utils.findRequiredViewAsType(source, R.id.cell_checkmark, "field 'mIVCheckmark'", ImageView.class);
  }

  @Override
  public void unbind()
  {
    CardItemList.CheckMarkItemViewPopulater target = this.target;
    // Unbinding twice throws, since target is already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVTitle = null;
    target.mIVCheckmark = null;
  }
}
