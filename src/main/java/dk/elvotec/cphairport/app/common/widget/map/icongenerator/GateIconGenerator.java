/*
 * Draws gate markers as a background pin with the marker title in bold white text centred on it.
 * The bitmap grows with the text but never shrinks below a 32dp square. BaseIconGenerator caches
 * the result by title and tag, so each distinct pair is drawn only once.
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

public class GateIconGenerator extends BaseIconGenerator {

    private Drawable mBackgroundDrawable;
    private Paint mTextPaint;

    private int mPadding;
    private int mMinWidth;
    private int mMinHeight;

    public GateIconGenerator(Context context) {
        super(context);
        mBackgroundDrawable = ContextCompat.getDrawable(context, R.drawable.pin_gate_background);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Dp values become pixels through the display density. At density 2, 32dp is 64px and 8dp
        // is 16px.
        mMinWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, metrics);
        mMinHeight = mMinWidth;
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

        mTextPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(TypefaceCache.getBold(context));
        mTextPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources()
                .getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected Bitmap createIconBitmap(MapQuery.Marker marker) {
        String title = marker.title;
        Rect rect = new Rect();
        mTextPaint.getTextBounds(title, 0, title.length(), rect);
        // Horizontal padding is applied on both sides. For a 20px-wide title at density 2, the
        // width is max(20 + 32, 64) = 64.
        int width = Math.max(rect.width() + (mPadding * 2), mMinWidth);
        // Height has no padding, so short text always gets the 64px minimum at density 2.
        int height = Math.max(rect.height(), mMinHeight);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        mBackgroundDrawable.setBounds(0, 0, width, height);
        mBackgroundDrawable.draw(canvas);

        // The baseline sits half the text bounds' height below the centre. For height 64 and text
        // 18px tall, y = 32 + 9 = 41.
        int y = (canvas.getHeight() / 2) + (rect.height() / 2);
        canvas.drawText(title, canvas.getWidth() / 2, y, mTextPaint);
        return bitmap;
    }
}
