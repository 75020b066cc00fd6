/*
 * Shows a pannable, zoomable map image with labels and price pins placed at named points. The
 * constructor collects the ParkingMapLocation children of the content view into a key-to-location
 * map and removes them from the view tree. After that, labels and pins are added to the content
 * view at those points scaled by the map drawable's size, so they move with the map. A pin click
 * selects that pin, fades in the overlay above the other pins and emits the pin key on
 * selectedKeys. An overlay click or dismissSelection clears the selection. Touches pass to pins
 * until a drag exceeds the touch slop; after that this view intercepts them and the gesture
 * handler acts on them.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SizeF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;

import app.translations.Translations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;

import io.reactivex.subjects.PublishSubject;

import melderel.Melderel;

import kotlin.Unit;

import gesture.GestureHandler;

public class ParkingMapView extends FrameLayout
{
	/**
	 * Receives the key of every clicked pin after that pin has been selected.
	 */
	private final PublishSubject<String> selectedKeySubject = PublishSubject.create();
	/**
	 * Receives overlay clicks and calls to dismissSelection.
	 */
	private final PublishSubject<Unit> overlayClickSubject = PublishSubject.create();
	@BindView(R.id.parking_map_content_view)
	FrameLayout mContentView;
	@BindView(R.id.parking_map)
	ImageView mIVMap;
	@BindView(R.id.parking_map_overlay)
	View mViewOvelay;
	@BindColor(R.color.cph_text_primary)
	int mColorActive;
	@BindColor(R.color.parking_product_inactive)
	int mColorInactive;
	private float bottomOffset;
	private Paint debugPaint;
	/**
	 * Raw screen position of the last down event, null between gestures; used to measure drag
	 * distance.
	 */
	private PointF downPoint;
	/**
	 * Actions posted once at the next layout, then the list is dropped.
	 */
	private List<Runnable> pendingActions;
	private ParkingMapPinView selectedPin;
	private float topOffset;
	private final GestureHandler gestureHandler;
	/**
	 * Filled once in the constructor from the layout's location markers; pins and labels can only
	 * be placed at these keys.
	 */
	private final Map<String, ParkingMapLocation> locations;
	private final Map<String, ParkingMapPinView> pins;
	/**
	 * The intrinsic size of the map drawable, used both as the gesture content size and to scale
	 * location points into pixels.
	 */
	private final SizeF mapSize;
	private final int touchSlop;

	public ParkingMapView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	private void addLocationLabel(final ParkingMapLocation location, final String text,
	  @StyleRes final int style)
	{
		// Added to the content view rather than this view, so the label pans and zooms with the
		// map.
		final TextView view = new AppCompatTextView(getContext());
		TextViewCompat.setTextAppearance(view, style);
		view.setText(text);

		mContentView.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
		  LayoutParams.WRAP_CONTENT));

		positionView(view, location);
	}

	/**
	 * The click event carries no data; the key comes from the pin the stream was built for.
	 */
	private static String pinKey(final ParkingMapPinView view, final Unit event)
	{
		return view.getKey();
	}

	private void onOverlayClick(final Unit event)
	{
		clearSelection();
	}

	private void positionView(final View view, final ParkingMapLocation location)
	{
		// The view's top-left corner goes on the point, so the view is not centred on it; e.g.
		// (0.5, 0.25) on a 1600x1200 map gives x=800, y=300.
		final PointF scaledLocation = location.scaleLocation(mapSize);
		view.setX(scaledLocation.x);
		view.setY(scaledLocation.y);
	}

	private void clearSelection()
	{
		if (selectedPin != null)
		{
			selectedPin.deselect();
			selectedPin = null;
		}

		// The overlay fades out even when nothing was selected.
		Melderel.fadeOut().startWithViews(mViewOvelay);
	}

	private void selectPin(final String key)
	{
		// The previous pin is deselected first, so at most one pin is ever enlarged.
		if (selectedPin != null)
		{
			selectedPin.deselect();
			selectedPin = null;
		}

		final ParkingMapPinView pin = pins.get(key);
		// An unknown key leaves nothing selected and the overlay unchanged.
		if (pin != null)
		{
			selectedPin = pin;
			pin.select();

			Melderel.fadeIn().skipStartStateIfVisible().startWithViews(mViewOvelay);

			// The overlay is raised first and the pin after it, so the chosen pin ends above the
			// overlay while the other pins stay beneath it.
			mViewOvelay.bringToFront();
			pin.bringToFront();
		}
	}

	private void recenter(final boolean animate)
	{
		final float height = getHeight();
		if (height <= 0)
		{
			// defer if not laid out
			getViewTreeObserver().addOnPreDrawListener(
			  new ViewTreeObserver.OnPreDrawListener()
			  {
				  @Override
				  public boolean onPreDraw()
				  {
					  if (getHeight() > 0)
					  {
						  // The listener removes itself and recenters only once a height exists;
						  // returning true lets that frame draw.
						  getViewTreeObserver().removeOnPreDrawListener(this);
						  recenter(animate);
					  }
					  return true;
				  }
			  });
			return;
		}

		// calculate the center of the visible area
		final float centerY = topOffset + (height - topOffset - bottomOffset) / 2;

		// calculate the relative center of the area
		final float ry = centerY / height;

		// scroll to the desired location
		gestureHandler.centerOn(new PointF(0.5f, ry), animate);
	}

	@Override
	protected void dispatchDraw(final Canvas canvas)
	{
		super.dispatchDraw(canvas);

		if (isInEditMode())
		{
			if (debugPaint == null)
			{
				debugPaint = new Paint();
				debugPaint.setColor(Color.RED);
				debugPaint.setFakeBoldText(true);
				debugPaint.setTextSize(50);
				debugPaint.setTextAlign(Paint.Align.CENTER);
			}

			// Markers are shifted by half the difference between the map and view sizes; e.g. map
			// width 2000 in a 1000-wide view moves a point at 500 to 0.
			final float hOffset = (mapSize.getWidth() - getWidth()) / 2;
			final float vOffset = (mapSize.getHeight() - getHeight()) / 2;

			for (final ParkingMapLocation location : locations.values())
			{
				final PointF p = location.scaleLocation(mapSize);
				p.set(p.x - hOffset, p.y - vOffset);
				canvas.drawCircle(p.x, p.y, 8, debugPaint);
				canvas.drawText(location.getKey(), p.x, p.y, debugPaint);
			}
		}
	}

	public void addPin(final String key, @ColorInt final int backgroundColor,
	  @ColorInt final int textColor, final int amount, final Currency currency,
	  final String text, @DrawableRes final int icon)
	{
		final ParkingMapLocation location = locations.get(key);
		// A key with no matching location marker adds nothing.
		if (location != null)
		{
			final ParkingMapPinView pin = new ParkingMapPinView(getContext());

			pin.setKeyAndColor(key, backgroundColor);
			pin.setPrice(amount, currency);
			pin.setPriceTextColor(textColor);

			// A non-null text takes priority; the icon is used only when text is null.
			if (text != null)
			{
				pin.setText(text);
			}
			else
			{
				pin.setIcon(icon);
			}

			mContentView.addView(pin, new LayoutParams(LayoutParams.WRAP_CONTENT,
			  LayoutParams.WRAP_CONTENT));

			pins.put(key, pin);

			positionView(pin, location);

			// The selection happens in doOnNext, so the pin is already enlarged when subscribers
			// of selectedKeys get the key.
			RxView.clicks(pin)
			  .map(event -> pinKey(pin, event))
			  .doOnNext(this::selectPin)
			  .subscribe(selectedKeySubject);
		}
	}

	public void addStructuredProducts(final List<ParkingStructuredProduct> productGroup)
	{
		// An empty group adds no pin.
		if (productGroup.isEmpty())
		{
			return;
		}

		// Stays true only if every product in the group is sold out; one available product makes
		// the pin active.
		boolean productSoldOut = true;

		for (ParkingStructuredProduct product : productGroup)
		{
			if (!product.isSoldOut())
			{
				productSoldOut = false;
			}
		}

		// The first product supplies the key, colour, price and pin style for the whole group.
		final ParkingStructuredProduct availableZone = productGroup.get(0);
		final String mapKey = availableZone.getMapKey();
		final int color = productSoldOut ? mColorInactive : availableZone.getColor();
		final int textColor = productSoldOut ? mColorInactive : mColorActive;
		final int price = availableZone.getPrice();
		// Products of this kind get an icon and no text; all others show their map key as the pin
		// text.
		final String text = availableZone.isWeParkYouFly() ? null : mapKey;
		// drawable resource shown on We Park You Fly pins
		final int icon = availableZone.isWeParkYouFly() ? 2131231186 : 0;

		addPin(mapKey, color, textColor, price, Currency.DKK, text, icon);
	}

	public void focusPin(final String key)
	{
		final ParkingMapPinView pin = pins.get(key);
		// Unknown keys are ignored; otherwise the map moves to the pin's centre at scale 1.
		if (pin != null)
		{
			gestureHandler.animate().moveTo(pin.getFocusPoint()).scaleTo(1);
		}
	}

	public void removePins()
	{
		pins.clear();

		// The loop walks backwards so removing a child does not shift the indices still to be
		// visited; labels and the map image are kept.
		for (int i = mContentView.getChildCount() - 1; i >= 0; i--)
		{
			if (mContentView.getChildAt(i) instanceof ParkingMapPinView)
			{
				mContentView.removeViewAt(i);
			}
		}
	}

	public void dismissSelection()
	{
		// Subscribers see this exactly as if the overlay had been clicked.
		overlayClickSubject.onNext(Unit.INSTANCE);
		clearSelection();
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:

				// Raw coordinates are used, so the distance measured is not affected by the view's
				// own position.
				downPoint = new PointF(event.getRawX(), event.getRawY());
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				downPoint = null;
				break;

			case MotionEvent.ACTION_MOVE:

				// A move without a recorded down is never intercepted.
				if (downPoint == null)
				{
					return false;
				}

				final float dx = Math.abs(event.getRawX() - downPoint.x);
				final float dy = Math.abs(downPoint.y - event.getRawY());

				// E.g. with slop 16, moving 10 across and 20 down intercepts, so the drag goes to
				// the gesture handler instead of a pin.
				if (dx > touchSlop || dy > touchSlop)
				{
					return true;
				}

				break;
		}

		return false;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right,
	  final int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		if (pendingActions != null)
		{
			for (final Runnable action : pendingActions)
			{
				// Each action is posted rather than run, so it executes after this layout pass has
				// completed.
				post(action);
			}
			pendingActions = null;
		}
	}

	public void animateBetweenTerminals()
	{
		final ParkingMapLocation a1Location = locations.get("a1");
		final ParkingMapLocation a2Location = locations.get("a2");

		// Does nothing unless both markers a1 and a2 exist. The chain first moves to a1 at scale
		// 0.75, then to a2 at scale 1, with duration 500, delay 1000 and an accelerate-decelerate
		// interpolator. The stored location points are passed unscaled.
		if (a1Location != null && a2Location != null)
		{
			gestureHandler.animate()
			  .moveTo(a1Location.getLocation())
			  .commit()
			  .scaleTo(0.75f)
			  .then()
			  .parallel()
			  .moveTo(a2Location.getLocation())
			  .commit()
			  .scaleTo(1)
			  .duration(500)
			  .delay(1000)
			  .interpolator(new AccelerateDecelerateInterpolator());
		}
	}

	public Observable<String> selectedKeys()
	{
		// Only pin keys are emitted here; overlay clicks go to the other subject.
		return selectedKeySubject.ofType(String.class);
	}

	public void setBottomOffset(final float offset, final boolean animate)
	{
		// The new offset is stored before recentering, which reads both offsets.
		bottomOffset = offset;
		recenter(animate);
	}

	public void setTopOffset(final float offset, final boolean animate)
	{
		topOffset = offset;
		recenter(animate);
	}

	public ParkingMapView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);

		// The system's scaled touch slop, in pixels, is the drag distance at which touches get
		// intercepted.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		topOffset = 0;
		bottomOffset = 0;
		locations = new HashMap<>();
		pins = new HashMap<>();

		// The layout is inflated and bound before mIVMap is used; it must give the map image a
		// drawable, or the size lookup below fails.
		View.inflate(context, R.layout.parking_map_view, this);
		ButterKnife.bind(this, this);

		setClipChildren(false);

		final Drawable drawable = mIVMap.getDrawable();
		mapSize = new SizeF(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

		gestureHandler = new GestureHandler(mContentView);
		gestureHandler.setMinScale(0.75f);
		gestureHandler.setMaxScale(1.25f);
		// The content size must be set before the handler is used, since positions are based on
		// the drawable's own pixel size.
		gestureHandler.setContentSize(mapSize);

		setOnTouchListener(gestureHandler);

		// iterate through all subviews and setup our locations
		for (int i = mContentView.getChildCount() - 1; i >= 0; i--)
		{
			final View child = mContentView.getChildAt(i);
			if (child instanceof ParkingMapLocation)
			{
				final ParkingMapLocation location = (ParkingMapLocation) child;
				locations.put(location.getKey(), location);
				mContentView.removeViewAt(i);
			}
		}

		// The overlay starts hidden; selectPin fades it in.
		mViewOvelay.setVisibility(View.GONE);

		// In edit mode labels and click streams are skipped, leaving only the debug markers drawn
		// in dispatchDraw.
		if (!isInEditMode())
		{
			ParkingMapLocation location;

			location = locations.get("T2");
			if (location != null)
			{
				addLocationLabel(location,
				  Translations.getInstance().translateResource(
				    R.string.parking_product_selection_map_terminal_2_key,
				    R.string.parking_product_selection_map_terminal_2),
				  R.style.Text_Regular_Primary_Medium);
			}

			location = locations.get("T3");
			if (location != null)
			{
				addLocationLabel(location,
				  Translations.getInstance().translateResource(
				    R.string.parking_product_selection_map_terminal_3_key,
				    R.string.parking_product_selection_map_terminal_3),
				  R.style.Text_Regular_Primary_Medium);
			}

			// Overlay clicks clear the selection first and are then forwarded to
			// overlayClickSubject.
			RxView.clicks(mViewOvelay).doOnNext(this::onOverlayClick).subscribe(overlayClickSubject);
		}
	}
}
