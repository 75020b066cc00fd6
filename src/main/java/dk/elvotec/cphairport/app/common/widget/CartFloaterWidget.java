/*
 * Floating cart button that shows an item count and animates the count when it changes. It shows
 * or hides itself through applyVisibility when the count leaves or reaches zero. Clicks on the
 * inner button are reported as clicks on the whole widget.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import app.ui.attrs.StyleableAttrs;
import melderel.Melderel;
import dk.elvotec.cphairport.R;

import java.util.Locale;

public class CartFloaterWidget extends SlidingLayout implements View.OnClickListener {

	@BindView(R.id.cart_floater_button)
	ImageButton mButton;

	@BindView(R.id.cart_floater_quantity)
	TextView mTVQuantity;

	private int mQuantity = 0;
	private OnClickListener mClickListener;

	/**
	 * Negative values become 0. A rise pulses the count and, starting from 0, shows the widget; a
	 * fall squeezes it and, on reaching 0, hides it. An equal value only rewrites the text, while
	 * 0 to 2 pulses and shows.
	 */
	public void setQuantity(int quantity, boolean animate) {
		if (quantity < 0) {
			quantity = 0;
		}
		int oldQuantity = mQuantity;
		mQuantity = quantity;
		mTVQuantity.setText(String.format(Locale.getDefault(), "%d", quantity));
		if (quantity > oldQuantity) {
			if (animate) {
				Melderel.pulse().startWithViews(mTVQuantity);
			}
			if (oldQuantity == 0) {
				applyVisibility(true, animate);
			}
		} else if (quantity < oldQuantity) {
			if (animate) {
				Melderel.squeeze().startWithViews(mTVQuantity);
			}
			if (quantity == 0) {
				applyVisibility(false, animate);
			}
		}
	}

	public ImageButton getButton() {
		return mButton;
	}

	@Override
	protected int getLayout() {
		return R.layout.widget_floater_cart;
	}

	public CartFloaterWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextView getQuantityView() {
		return mTVQuantity;
	}

	@Override
	public void onClick(View v) {
		Melderel.squeeze().startWithViews(mButton);
		if (mClickListener != null) {
			mClickListener.onClick(this);
		}
	}

	/**
	 * The listener is stored rather than registered on this view. It is called only from onClick,
	 * with this widget as the view.
	 */
	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		mClickListener = clickListener;
	}

	@Override
	protected boolean canShow() {
		return mQuantity > 0;
	}

	@Override
	protected void onAttributesRead(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.cartFloaterWidget);
			Drawable imageDrawable = attributes.getDrawable(0);
			if (imageDrawable != null) {
				mButton.setImageDrawable(imageDrawable);
			}
			attributes.recycle();
		}
		// The quantity is still 0 here, so this only sets the text to 0 and changes no visibility.
		setQuantity(0, false);
		mButton.setOnClickListener(this);
	}

}
