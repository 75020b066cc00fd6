/*
 * Binds the fragment's view fields to views in the inflated layout by id, and clears them again on
 * unbind. The constructor fills the fields after the base binding runs. unbind nulls the same
 * fields before handing off to the base class. Each lookup is required, so the layout must contain
 * every listed id.
 */
package dk.elvotec.cphairport.app.facilities.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class DiningFrontFragment_ViewBinding extends BaseFragment_ViewBinding
{
	/**
	 * Held only so unbind can clear the fields; null here marks the bindings as released.
	 */
	private DiningFrontFragment target;

	public DiningFrontFragment_ViewBinding(DiningFrontFragment target, View source)
	{
		super(target, source);

		this.target = target;

		// The required lookup fails with an error naming the field when the id is missing or the
		// view is of the wrong type.
		target.mBtnSearch = Utils.findRequiredViewAsType(source, R.id.toolbar_search_btn, "field 'mBtnSearch'", ImageButton.class);

		target.mGroupContent = Utils.findRequiredViewAsType(source, R.id.dining_content_group, "field 'mGroupContent'", Group.class);

		target.mIVRestaurantsImage = Utils.findRequiredViewAsType(source, R.id.dining_restaurants_image, "field 'mIVRestaurantsImage'", ImageView.class);
		target.mIVRestaurantsIcon = Utils.findRequiredViewAsType(source, R.id.dining_restaurants_icon, "field 'mIVRestaurantsIcon'", ImageView.class);
		target.mTVRestaurantsText = Utils.findRequiredViewAsType(source, R.id.dining_restaurants_text, "field 'mTVRestaurantsText'", TextView.class);

		target.mIVCafesImage = Utils.findRequiredViewAsType(source, R.id.dining_cafes_image, "field 'mIVCafesImage'", ImageView.class);
		target.mIVCafesIcon = Utils.findRequiredViewAsType(source, R.id.dining_cafes_icon, "field 'mIVCafesIcon'", ImageView.class);
		target.mTVCafesText = Utils.findRequiredViewAsType(source, R.id.dining_cafes_text, "field 'mTVCafesText'", TextView.class);

		target.mIVOrderFoodImage = Utils.findRequiredViewAsType(source, R.id.dining_order_food_image, "field 'mIVOrderFoodImage'", ImageView.class);
		target.mIVOrderFoodIcon = Utils.findRequiredViewAsType(source, R.id.dining_order_food_icon, "field 'mIVOrderFoodIcon'", ImageView.class);
		target.mTVOrderFoodText = Utils.findRequiredViewAsType(source, R.id.dining_order_food_text, "field 'mTVOrderFoodText'", TextView.class);
		// Looked up as a plain View, so no type check applies to this one.
		target.mIVOrderFoodGrabIcon = Utils.findRequiredView(source, R.id.dining_order_food_grab, "field 'mIVOrderFoodGrabIcon'");

		target.mGroupOrderFood = Utils.findRequiredViewAsType(source, R.id.dining_order_food_group, "field 'mGroupOrderFood'", Group.class);
	}

	@Override
	public void unbind()
	{
		DiningFrontFragment target = this.target;

		// A second unbind call throws instead of silently doing nothing.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}

		// Cleared before the fields, so any repeated call is caught by the check above.
		this.target = null;

		target.mBtnSearch = null;

		target.mGroupContent = null;

		target.mIVRestaurantsImage = null;
		target.mIVRestaurantsIcon = null;
		target.mTVRestaurantsText = null;

		target.mIVCafesImage = null;
		target.mIVCafesIcon = null;
		target.mTVCafesText = null;

		target.mIVOrderFoodImage = null;
		target.mIVOrderFoodIcon = null;
		target.mTVOrderFoodText = null;
		target.mIVOrderFoodGrabIcon = null;

		target.mGroupOrderFood = null;

		// Runs after this class's fields are cleared, so the base class releases its own bindings
		// last.
		super.unbind();
	}
}
