/*
 * Checkbox whose button tint comes either from an explicit buttonTint attribute or from a tint
 * list built from the theme's primary and on-surface colors. The constructor wraps the context in
 * a Material theme overlay, reads the styled attributes through it, and records whether theme
 * colors were requested. On attach, theme colors are applied only if no tint list is set yet.
 * setUseMaterialThemeColors switches between the cached theme list and no tint.
 */
package widget.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import color.ColorUtils;
import ids.AttrIds;
import ids.StyleIds;
import app.resources.ids.StyleableIds;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class TintedCheckBox extends AppCompatCheckBox
{
	private static final int defStyleRes = StyleIds.checkboxStyleRes;
	/**
	 * Each row is a state set, matched in order, and a negative attribute means that state is
	 * absent. The colors array in getMaterialThemeColorsTintList follows this same row order.
	 */
	private static final int[][] stateList = new int[][] {
		{android.R.attr.state_enabled, android.R.attr.state_checked},
		{android.R.attr.state_enabled, -android.R.attr.state_checked},
		{-android.R.attr.state_enabled, android.R.attr.state_checked},
		{-android.R.attr.state_enabled, -android.R.attr.state_checked}
	};

	private boolean useMaterialThemeColors;
	private ColorStateList tintList;

	public TintedCheckBox(Context context, AttributeSet attrs)
	{
		this(context, attrs, AttrIds.checkboxStyle);
	}

	public TintedCheckBox(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

		// Re-read from the view so that attributes resolve against the overlay-wrapped context
		// rather than the one passed in.
		context = getContext();
		TypedArray array = ThemeEnforcement.obtainStyledAttributes(
			context, attrs, StyleableIds.TintedCheckBox, defStyleAttr, defStyleRes);

		// An explicit buttonTint is applied here, and its presence also makes onAttachedToWindow
		// leave the tint alone.
		if (array.hasValue(StyleableIds.buttonTint))
		{
			CompoundButtonCompat.setButtonTintList(
				this, MaterialResources.getColorStateList(context, array, StyleableIds.buttonTint));
		}

		useMaterialThemeColors = array.getBoolean(StyleableIds.useMaterialThemeColors, false);
		array.recycle();
	}

	// Built once from the theme colors and reused afterwards
	private ColorStateList getMaterialThemeColorsTintList()
	{
		// In row order: enabled and checked uses primary as is, enabled and unchecked mixes
		// primary with onSurface at 0.54, and both disabled rows mix them at 0.38.
		if (tintList == null)
		{
			int controlNormal = ColorUtils.getViewColor(this, AttrIds.colorControlNormal);
			int onSurface = ColorUtils.getViewColor(this, AttrIds.colorOnSurface);
			int primary = ColorUtils.getViewColor(this, AttrIds.colorPrimary);

			int[] colors = new int[stateList.length];
			colors[0] = ColorUtils.blendColors(primary, primary, 1.0F);
			colors[1] = ColorUtils.blendColors(primary, onSurface, 0.54F);
			colors[2] = ColorUtils.blendColors(primary, onSurface, 0.38F);
			colors[3] = ColorUtils.blendColors(primary, onSurface, 0.38F);

			tintList = new ColorStateList(stateList, colors);
		}

		return tintList;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// Theme colors are skipped when a tint list is already present, for example one set from
		// buttonTint.
		if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null)
		{
			setUseMaterialThemeColors(true);
		}
	}

	public void setUseMaterialThemeColors(boolean useMaterialThemeColors)
	{
		this.useMaterialThemeColors = useMaterialThemeColors;
		if (useMaterialThemeColors)
		{
			CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
		}
		else
		{
			// Passing null clears the tint; the cached list is kept for a later switch back.
			CompoundButtonCompat.setButtonTintList(this, null);
		}
	}
}
