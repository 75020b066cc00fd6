/*
 * A marker declared in a map layout that carries only a key and an x,y point read from XML
 * attributes. It hides itself, measures to zero and draws nothing, so it never shows on screen.
 * scaleLocation multiplies the point by a size, which makes the stored coordinates act as
 * fractions of whatever map size is given.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SizeF;
import android.view.View;

import app.ui.attrs.StyleableAttrs;

public class ParkingMapLocation extends View
{
	private final String key;
	private final PointF location;

	public ParkingMapLocation(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Left empty on purpose, together with dispatchDraw, so the marker never paints even if made
	 * visible.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void draw(final Canvas canvas)
	{

	}

	@Override
	protected void dispatchDraw(final Canvas canvas)
	{
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		setMeasuredDimension(0, 0);
	}

	/**
	 * A new point is returned, so the stored location is not changed; for example (0.25, 0.5)
	 * scaled by 2000x1000 gives (500, 500).
	 */
	public PointF scaleLocation(final SizeF scale)
	{
		return new PointF(location.x * scale.getWidth(), location.y * scale.getHeight());
	}

	public String getKey()
	{
		return key;
	}

	public PointF getLocation()
	{
		return location;
	}

	public ParkingMapLocation(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);

		// Hidden at once so the marker takes no part in layout.
		setVisibility(View.GONE);

		float x = 0, y = 0;
		String key = null;

		// Without attributes, as when built from code, the key stays null and the point is (0,0).
		if (attrs != null)
		{
			final TypedArray attributes = context.obtainStyledAttributes(attrs,
			  StyleableAttrs.parkingMapLocation);
			// Indices 0, 1 and 2 follow the order of the parkingMapLocation styleable array: key,
			// x, y; missing floats default to 0.
			key = attributes.getString(0);
			x = attributes.getFloat(1, 0);
			y = attributes.getFloat(2, 0);
			// The TypedArray is recycled once the three values are read.
			attributes.recycle();
		}

		this.key = key;
		this.location = new PointF(x, y);
	}
}
