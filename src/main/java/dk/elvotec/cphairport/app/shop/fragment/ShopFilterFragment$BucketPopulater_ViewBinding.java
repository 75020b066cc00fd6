/*
 * Looks up the title text, quantity text and switch of a bucket row in the source view and stores
 * them on the BucketPopulater, failing if any is missing or of the wrong type; unbind clears the
 * target and those fields.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class ShopFilterFragment$BucketPopulater_ViewBinding implements Unbinder {
	private ShopFilterFragment.BucketPopulater target;

	public ShopFilterFragment$BucketPopulater_ViewBinding(ShopFilterFragment.BucketPopulater target, View source) {
		this.target = target;

		target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.filter_bucket_title, "field 'mTVTitle'", TextView.class);
		target.mTVQuantity = Utils.findRequiredViewAsType(source, R.id.filter_bucket_quantity, "field 'mTVQuantity'", TextView.class);
		target.mSwitch = Utils.findRequiredViewAsType(source, R.id.filter_bucket_switch, "field 'mSwitch'", Switch.class);
	}

	@Override
	public void unbind() {
		ShopFilterFragment.BucketPopulater target = this.target;
		// A second unbind throws, because the first one already cleared the target reference.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTVTitle = null;
		target.mTVQuantity = null;
		target.mSwitch = null;
	}
}
