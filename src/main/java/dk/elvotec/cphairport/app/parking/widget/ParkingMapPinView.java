/*
 * Draws one map pin: a horizontal row with a coloured oval icon showing either text or an image,
 * plus a price. Selection is animated. select and deselect drive a ValueAnimator from 0 to 1 or
 * back, and each frame maps that value onto a view scale of 1 to 1.4. The animator field is shared
 * between the animation methods and is null whenever no animation is running.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.MathUtils;
import dk.elvotec.cphairport.util.TypefaceCache;

public class ParkingMapPinView extends LinearLayout
{
	/**
	 * One static interpolator is shared by every pin's animator.
	 */
	private static final TimeInterpolator interpolator = new DecelerateInterpolator(1.4f);

	/**
	 * Non-null only while a scale animation runs; currentScale reads progress from it.
	 */
	private ValueAnimator animator;
	/**
	 * Oval drawn behind the icon; setKeyAndColor recolours it in place.
	 */
	private GradientDrawable background;
	@BindView(R.id.parking_map_pin_icon_image) ImageView mIVIconImage;
	@BindView(R.id.parking_map_pin_icon_text) TextView mTVIconText;
	@BindView(R.id.parking_map_pin_price) TextView mTVPrice;
	@BindView(R.id.parking_map_pin_icon) View mViewIcon;
	private String key;

	public ParkingMapPinView(final Context context)
	{
		this(context, null, 0);
	}

	/**
	 * The start value is read before cancelAnimation because cancelling nulls the animator, and
	 * currentScale would then jump to 0 or 1 and make the pin snap.
	 */
	private void animateScale(final float scale)
	{
		final float fromScale = currentScale();

		cancelAnimation();
		animator = ValueAnimator.ofFloat(fromScale, scale);
		animator.setInterpolator(interpolator);
		animator.setDuration(300L);
		animator.addUpdateListener(this::onAnimationUpdate);
		animator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(final Animator animation)
			{
				// Clearing the field lets currentScale fall back to the selected state once the
				// animation has finished.
				animator = null;
			}
		});
		animator.start();
	}

	private void cancelAnimation()
	{
		if (animator != null)
		{
			animator.cancel();
			animator = null;
		}
	}

	private float currentScale()
	{
		// Mid-animation this gives the running progress; otherwise 1 if selected and 0 if not.
		return animator != null ? (float) animator.getAnimatedValue() : isSelected() ? 1f : 0f;
	}

	@SuppressLint("RtlHardcoded")
	public ParkingMapPinView(final Context context, final AttributeSet attrs,
	  final int defStyle)
	{
		super(context, attrs, defStyle);

		// The layout is inflated into this view first, so ButterKnife.bind can find the child
		// views.
		View.inflate(context, R.layout.parking_map_pin, this);
		ButterKnife.bind(this);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// getDrawable may return null, in which case the default background is kept.
		final Drawable background = context.getDrawable(R.drawable.parking_pin);
		if (background != null)
		{
			setBackground(background);
		}

		this.background = new GradientDrawable();
		this.background.setShape(GradientDrawable.OVAL);
		this.background.setColor(Color.BLACK);
		mViewIcon.setBackground(this.background);

		// Sample values so the layout editor shows a filled pin.
		if (isInEditMode())
		{
			setKeyAndColor("P19", Color.BLACK);
			setText("P19");
			setPrice(190000, Currency.DKK);
		}
	}

	private void onAnimationUpdate(final ValueAnimator animation)
	{
		// The progress value (0 deselected, 1 selected) is passed with the bounds 1 and 1.4 to
		// MathUtils.lerp, and the result is applied to both axes.
		final float floatValue = MathUtils.lerp((float) animation.getAnimatedValue(), 1f, 1.4f);
		setScaleX(floatValue);
		setScaleY(floatValue);
	}

	void deselect()
	{
		// animateScale runs before setSelected, so currentScale still sees the old selected state
		// when no animation is running.
		animateScale(0);
		setSelected(false);
	}

	public PointF getFocusPoint()
	{
		// The centre in parent coordinates, e.g. x=100 and width=80 give 140.
		return new PointF(getX() + getWidth() * 0.5f, getY() + getHeight() * 0.5f);
	}

	public String getKey()
	{
		return key;
	}

	void select()
	{
		animateScale(1);
		setSelected(true);
	}

	/**
	 * The key identifies the pin to ParkingMapView; the colour only tints the icon oval.
	 */
	public void setKeyAndColor(final String key, @ColorInt final int color)
	{
		this.key = key;
		background.setColor(color);
	}

	public void setPrice(final int amount, final Currency currency)
	{
		final Context context = getContext();
		mTVPrice.setText(FormatUtils.formatPriceStyled(
		  TypefaceCache.getRegular(context),
		  TypefaceCache.getBold(context),
		  amount,
		  currency,
		  true));
	}

	/**
	 * Icon and text are mutually exclusive: showing the image hides the text view, and setText
	 * does the reverse.
	 */
	public void setIcon(@DrawableRes final int resId)
	{
		mIVIconImage.setImageResource(resId);
		mIVIconImage.setVisibility(View.VISIBLE);
		mTVIconText.setVisibility(View.GONE);
	}

	public void setPriceTextColor(@ColorInt final int color)
	{
		mTVPrice.setTextColor(color);
	}

	public void setText(final String text)
	{
		mTVIconText.setText(text);
		mTVIconText.setVisibility(View.VISIBLE);
		mIVIconImage.setVisibility(View.GONE);
	}
}
