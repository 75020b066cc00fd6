/*
 * Builds a rounded chip holding a text label, a remove button and an item of any type. Tapping the
 * button hands the pill and its item to the remove listener, if one is set. The background is a
 * rectangle GradientDrawable whose corner radius a pre-draw listener keeps at half the height.
 * That listener is added when the view is attached and removed on detach, so it only runs while
 * the view is in a window.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import melderel.ViewUtils;

import app.ui.attrs.StyleableAttrs;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;

import dk.elvotec.cphairport.util.Refreshable;

public class PillView<TItem> extends LinearLayout {
    public interface RemoveListener<TItem> {
        void onRemove(PillView pill, TItem item);
    }

    @BindView(R.id.pill_button_remove) ImageButton mBtnRemove;
    @BindView(R.id.pill_text) TextView mTVText;
    /**
     * Padding and elevation in pixels, filled by the binding from dimension resources.
     */
    @BindDimen(R.dimen.pill_view_padding) int mPadding;
    @BindDimen(R.dimen.pill_view_elevation) int mElevation;

    private GradientDrawable background;
    private TItem item;
    private PillView.RemoveListener<TItem> removeListener;
    /**
     * -1 never equals a half height, so the first pre-draw always sets the radius.
     */
    private float cornerRadius = -1;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public PillView(Context context) {
        super(context);
        // No attributes are passed here, so the defaults from resources apply.
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_pill_view, this, true);
        ButterKnife.bind(this, this);

        setOrientation(HORIZONTAL);

        int backgroundColor = ContextCompat.getColor(context, R.color.pill_view_default_background_color);
        int strokeColor = ContextCompat.getColor(context, R.color.pill_view_default_stroke_color);

        if (attrs != null) {
            // Attribute indexes: 0 text, 1 background color, 2 stroke color.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.pillView);
            backgroundColor = a.getColor(1, backgroundColor);
            strokeColor = a.getColor(2, strokeColor);
            String text = a.getString(0);
            mTVText.setText(text);
            a.recycle();
        }

        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(backgroundColor);

        setElevation(mElevation);
        setBackground(background);

        mBtnRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeListener != null) {
                    // item is null if setItem was never called.
                    removeListener.onRemove(PillView.this, item);
                }
            }
        });

        int padding = mPadding;
        setPadding(padding, padding, padding, padding);
        // Lets children draw into the padding rather than being clipped at it.
        setClipToPadding(false);

        ViewUtils.runOnLayout(this, new Refreshable() {
            @Override
            public void refresh() {
                // Let the width follow the content again.
                ViewGroup.LayoutParams layout = getLayoutParams();
                layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(layout);
            }
        });

        // Keep the corners fully rounded for the current height.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Example: a 48px tall pill gets radius 24, giving fully round ends; the drawable
                // is only changed when the height changes.
                float newRadius = getHeight() / 2.0f;
                if (newRadius != cornerRadius && background != null) {
                    background.setCornerRadius(newRadius);
                    cornerRadius = newRadius;
                }
                // Returning true lets the draw go ahead.
                return true;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so no listener stays on the tree after
        // detach.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    public TItem getItem() {
        return item;
    }

    public void setItem(TItem item) {
        this.item = item;
    }

    public void setRemoveListener(RemoveListener<TItem> listener) {
        this.removeListener = listener;
    }

    public void setText(CharSequence text) {
        mTVText.setText(text);
    }
}
