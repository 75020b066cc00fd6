/*
 * Draws car-park markers as a pin drawable at its intrinsic size. A filled circle coloured from
 * the marker tag sits in the pin's upper part, and the title is drawn in 20dp bold white text.
 * Every icon has the same size, and BaseIconGenerator caches each title and tag pair.
 */
package dk.elvotec.cphairport.app.common.widget.map.icongenerator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.util.TypefaceCache;

import mapquery.MapQuery;

public class ParkingCarParkIconGenerator extends BaseIconGenerator {

    private final Drawable mBackgroundDrawable;
    private final Paint mTextPaint;
    private final Paint mProductColorPaint;
    private final float mCircleDy;
    private final float mPadding;

    public ParkingCarParkIconGenerator(Context context) {
        super(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mBackgroundDrawable = ContextCompat.getDrawable(context, R.drawable.parking_reservation_pin);
        mTextPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(TypefaceCache.getBold(context));
        mTextPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mProductColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, metrics);
        // A negative offset lifts the circle and text by 1dp, which is -2px at density 2.
        mCircleDy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, metrics);
    }

    @Override
    protected Bitmap createIconBitmap(MapQuery.Marker marker) {
        int width = mBackgroundDrawable.getIntrinsicWidth();
        int height = mBackgroundDrawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        mBackgroundDrawable.setBounds(0, 0, width, height);
        mBackgroundDrawable.draw(canvas);


        // The tag is used as an ARGB colour int for the circle fill.
        int color = (int) marker.getTag();
        mProductColorPaint.setColor(color);
        int x = canvas.getWidth() / 2;
        // For a 100px-wide pin with 7dp padding at density 2, the radius is (int)(50 - 14) = 36.
        int radius = (int) (width / 2f - mPadding);
        // The circle centre is width/2 from both the left and the top edge, shifted by mCircleDy.
        // This centres it in the pin's top square, at (50, 48) for the example.
        canvas.drawCircle(x, x + mCircleDy, radius, mProductColorPaint);

        String title = marker.title;
        Rect rect = new Rect();
        mTextPaint.getTextBounds(title, 0, title.length(), rect);

        // The baseline uses the radius, not the circle centre. With radius 36, text 28px tall and
        // dy -2, y = 62.
        int y = (int) (radius + rect.height() + mCircleDy);
        canvas.drawText(title, x, y, mTextPaint);

        return bitmap;
    }
}
