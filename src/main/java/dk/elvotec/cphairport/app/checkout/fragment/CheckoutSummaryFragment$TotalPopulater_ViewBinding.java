/*
 * Fills the price TextView of a total row view for its populater, and clears it on unbind.
 */
package dk.elvotec.cphairport.app.checkout.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class CheckoutSummaryFragment$TotalPopulater_ViewBinding implements Unbinder {
  private CheckoutSummaryFragment.TotalPopulater target;

  @UiThread
  public CheckoutSummaryFragment$TotalPopulater_ViewBinding(CheckoutSummaryFragment.TotalPopulater target, View source) {
    this.target = target;

    // Throws if the total row layout has no item_price view or that view is not a TextView.
    target.mTVPrice = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'mTVPrice'", TextView.class);
  }

  @Override
  @UiThread
  public void unbind() {
    CheckoutSummaryFragment.TotalPopulater target = this.target;
    // A repeated unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVPrice = null;
  }
}
