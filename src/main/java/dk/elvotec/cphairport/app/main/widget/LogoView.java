package dk.elvotec.cphairport.app.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.util.DisplayUtils;

import logging.Logger2;

/**
 * A parallelogram shaped logo view. The logo can be configured to scale to a max scale
 * in regards to the size specified in {@link #initialize(float)}. The view will be centered in the parent
 * layout. 
 */
public class LogoView extends View {

	//==========
	// Properties
	//==========
	private static int offsetX;	// Px
	/**
	 * Both offsets are static, so every LogoView shares them, and each initialize() call
	 * overwrites them.
	 */
	private static int offsetY;	// Px

	private float baseSize;                    // Px - Initial size
	private float maxScale;
	private float scaledSize;
    private Path logoPath;
    private Paint paint;
    private float parentWidth;
    private float parentHeight;
    private Callback callback;

    //==========
	// Constructor(s)
	//==========
    public LogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Callback
	public interface Callback {
		void onLogoReady();
	}

    private void notifyCallback() {
        if (this.callback != null) {
            this.callback.onLogoReady();
        }
    }
	
	//==========
	// Methods
	//==========

	public float getMaxScale() {
		return this.maxScale;
	}
	
	/**
	 * Initialize the view with a specified initial size.
	 * 
	 * @param size - Initial size.
	 */
	public void initialize(float size) {
		// A size of zero or less leaves the view blank: no paint and no listener, and onDraw skips
		// drawing because logoPath stays null.
		if (size <= 0) {
			return;
		}
		
		// Example: a size of 200 gives a baseSize of 94 px.
		this.baseSize = size * 0.47f;
		LogoView.offsetY = DisplayUtils.dpToPx(getContext(), -2);
		LogoView.offsetX = DisplayUtils.dpToPx(getContext(), -1);
		Logger2.debug("Init - mSize: " + this.baseSize);

        // Setup
        setWillNotDraw(false);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(getResources().getColor(R.color.cph_blue));
        this.paint.setStyle(Paint.Style.FILL);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the setup below runs on the first pre-draw pass only.
                getViewTreeObserver().removeOnPreDrawListener(this);

                // Adjust for 1.5 ratio
                FrameLayout parent = (FrameLayout) getParent();
                // The parent must be a FrameLayout or the cast throws. Its size is only known
                // after layout, which is why this waits for pre-draw.
                LogoView.this.parentWidth = parent.getWidth();
                LogoView.this.parentHeight = parent.getHeight();
                // Scale at which the logo is 1.5 times the parent height. Example: parent height
                // 400 and baseSize 94 give a maxScale of about 6.38.
                LogoView.this.maxScale = (LogoView.this.parentHeight * 1.5f) / LogoView.this.baseSize;
                setScale(LogoView.this.maxScale);
                Logger2.debug("Logo initialized");
                LogoView.this.notifyCallback();
                // Returning true lets the current frame draw.
                return true;
            }
        });
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.logoPath != null) {
            canvas.drawPath(this.logoPath, this.paint);   
        }
    }

    /**
     * Set the callback for getting notified when the logo is ready.
     * 
     * @param callback - The callback
     */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Set the logo scale.
	 * 
	 * @param scale - The new scale.
	 */
	public void setScale(float scale) {
		// Centering below uses parentWidth and parentHeight, which stay 0 until the pre-draw
		// listener has run.
		this.scaledSize = this.baseSize * scale;

        // The path is reused between calls. It spans a scaledSize square, with the top edge
        // starting at 27% and the bottom edge ending at 73%, which forms the parallelogram.
        if (this.logoPath == null) {
            this.logoPath = new Path();
        } else {
            this.logoPath.reset();
        }

        // Top; Left
        this.logoPath.moveTo(this.scaledSize * 0.27f, 0f);

        // Top; Right
        this.logoPath.lineTo(this.scaledSize, 0f);

        // Bottom; Right
        this.logoPath.lineTo(this.scaledSize - (this.scaledSize * 0.27f), this.scaledSize);

        // Bottom; Left
        this.logoPath.lineTo(0f, this.scaledSize);
        this.logoPath.close();

        // Center horizontally and vertically
        setX((this.parentWidth * 0.5f) - (this.scaledSize * 0.5f) + offsetX);
        // The logo is centered in the parent, then nudged by the static dp offsets (-1 dp on x, -2
        // dp on y).
        setY((this.parentHeight * 0.5f) - (this.scaledSize * 0.5f) + offsetY);

        invalidate();
	}
}
