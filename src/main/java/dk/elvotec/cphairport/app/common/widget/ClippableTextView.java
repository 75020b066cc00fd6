/*
 * Custom-font text view that clips its own drawing through a ViewClipper. The clip mode and
 * fraction come from the clippable attributes or are set later.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.ui.attrs.StyleableAttrs;
import melderel.ViewClipper;
import dk.elvotec.cphairport.app.common.widget.font.CustomFontTextView;

public class ClippableTextView extends CustomFontTextView {

    private ViewClipper clipHelper;

    public ClippableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClip(attrs);
    }

    private void initClip(AttributeSet attrs) {
        // Makes sure onDraw is called, since the clip is applied there.
        setWillNotDraw(false);
        clipHelper = new ViewClipper(this);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.clippable);
            // Index 0 is the clip mode and index 1 the clip fraction, both defaulting to zero.
            clipHelper.setClipMode(a.getInt(0, 0));
            clipHelper.setClipFraction(a.getFloat(1, 0f));
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is clipped before super draws, so the text is cut to the clipped area.
        clipHelper.clip(canvas);
        super.onDraw(canvas);
    }

    public void setClipMode(int mode) {
        clipHelper.setClipMode(mode);
    }

    public void setClipX(float clipX) {
        clipHelper.setClipFraction(clipX);
    }

}
