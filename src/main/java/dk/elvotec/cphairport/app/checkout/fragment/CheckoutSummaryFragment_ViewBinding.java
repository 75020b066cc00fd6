/*
 * Butter Knife binding for CheckoutSummaryFragment. The constructor lets the base binding bind the
 * inherited fields first, then finds each required view in the inflated layout and writes it
 * straight into the fragment's package-visible fields. It then reads three pixel dimensions from
 * resources. unbind nulls the view fields and then calls the base unbind, so the fragment drops
 * its view references when the view is torn down; a binding can be unbound only once.
 */
package dk.elvotec.cphairport.app.checkout.fragment;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.widget.ExpandingFloaterButton;

import butterknife.internal.Utils;

public class CheckoutSummaryFragment_ViewBinding extends BaseFragment_ViewBinding
{
	/**
	 * Holds the bound fragment until unbind; null afterwards marks the binding as cleared.
	 */
	private CheckoutSummaryFragment fragment;

	public CheckoutSummaryFragment_ViewBinding(CheckoutSummaryFragment fragment, View view)
	{
		super(fragment, view);
		this.fragment = fragment;
		// Each lookup throws an exception naming the field if the id is missing from the layout or
		// the view has another type, so the layout and these fields must stay in step.
		fragment.mScrollView = Utils.findRequiredViewAsType(view, R.id.checkout_summary_scroll_view,
				"field 'mScrollView'", ListeningScrollView.class);
		fragment.mContentView = Utils.findRequiredViewAsType(view, R.id.checkout_summary_content_view,
				"field 'mContentView'", ConstraintLayout.class);
		fragment.mTVTopPriceHeader = Utils.findRequiredViewAsType(view, R.id.checkout_summary_price_header,
				"field 'mTVTopPriceHeader'", TextView.class);
		fragment.mTVTopPrice = Utils.findRequiredViewAsType(view, R.id.checkout_summary_price,
				"field 'mTVTopPrice'", TextView.class);
		fragment.mContainerLeft = Utils.findRequiredViewAsType(view, R.id.checkout_summary_left_container,
				"field 'mContainerLeft'", LinearLayout.class);
		fragment.mContainerRight = Utils.findRequiredViewAsType(view, R.id.checkout_summary_right_container,
				"field 'mContainerRight'", LinearLayout.class);
		fragment.mContainerContent = Utils.findRequiredViewAsType(view, R.id.checkout_summary_content_container,
				"field 'mContainerContent'", LinearLayout.class);
		fragment.mBtnContinue = Utils.findRequiredViewAsType(view, R.id.checkout_summary_continue_button,
				"field 'mBtnContinue'", ExpandingFloaterButton.class);
		// Dimensions are converted to whole pixels for the current display density; as plain ints
		// they are not reset in unbind.
		Resources res = view.getContext().getResources();
		fragment.mDimenDefaultSpacing = res.getDimensionPixelSize(R.dimen.default_spacing);
		fragment.mDimenDefaultSpacingHalf = res.getDimensionPixelSize(R.dimen.default_spacing_half);
		fragment.mBottomExpandMargin = res.getDimensionPixelSize(R.dimen.floater_bottom_expand_margin);
	}

	@Override
	public void unbind()
	{
		CheckoutSummaryFragment fragment = this.fragment;
		// A second unbind finds the field already null and throws instead of silently succeeding.
		if (fragment == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.fragment = null;
		fragment.mScrollView = null;
		fragment.mContentView = null;
		fragment.mTVTopPriceHeader = null;
		fragment.mTVTopPrice = null;
		fragment.mContainerLeft = null;
		fragment.mContainerRight = null;
		fragment.mContainerContent = null;
		fragment.mBtnContinue = null;
		// The base binding is cleared last, after this class's own fields.
		super.unbind();
	}
}
