/*
 * Fills a FacetCardView's bucket container, header text and show-more button from the card's
 * inflated layout. Taps on that button go through a debouncing listener to onBtnShowMore. unbind
 * reverses both steps: it nulls the fields and detaches the click listener.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.ShowMoreButton;

public class ShopFilterFragment$FacetCardView_ViewBinding implements Unbinder {
	private ShopFilterFragment.FacetCardView target;

	/**
	 * Kept so unbind can remove the click listener from the same view it was set on.
	 */
	private View bindingView;

	public ShopFilterFragment$FacetCardView_ViewBinding(final ShopFilterFragment.FacetCardView target, View source) {
		this.target = target;

		target.mBucketContainer = Utils.findRequiredViewAsType(source, R.id.filter_facet_bucket_container, "field 'mBucketContainer'", ConstraintLayout.class);
		target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.filter_facet_header, "field 'mTVTitle'", TextView.class);
		// The button is looked up once as a plain view for the listener, then cast for the typed
		// field; the description names both uses, so an error for a missing view covers either.
		bindingView = Utils.findRequiredView(source, R.id.filter_facet_show_more, "field 'mBtnShowMore' and method 'onBtnShowMore'");
		target.mBtnShowMore = Utils.castView(bindingView, R.id.filter_facet_show_more, "field 'mBtnShowMore'", ShowMoreButton.class);
		bindingView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onBtnShowMore();
			}
		});
	}

	@Override
	public void unbind() {
		ShopFilterFragment.FacetCardView target = this.target;
		// A second unbind throws, because the first one already cleared the target reference.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mBucketContainer = null;
		target.mTVTitle = null;
		target.mBtnShowMore = null;

		bindingView.setOnClickListener(null);
		bindingView = null;
	}
}
