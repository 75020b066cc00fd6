/*
 * Floating button with a text label and an icon; the label is handed to ExpandableLayout with
 * expand-on-scroll enabled. It shows a loading indicator in place of the icon and switches
 * background through a custom validated drawable state. onAttributesRead reads the styled
 * attributes, builds three rounded GradientDrawables inside a StateListDrawable, and routes view
 * clicks to onClick. onClick animates, emits on getClicks and calls any listener set through
 * setOnClickListener.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import app.translations.Translations;
import app.ui.attrs.StyleableAttrs;
import melderel.Melderel;
import melderel.ViewUtils;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.util.Refreshable;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import kotlin.Unit;

public class ExpandingFloaterButton extends ExpandableLayout implements View.OnClickListener {

    @BindView(R.id.floater_text)
    TextView mTVText;

    @BindView(R.id.floater_icon)
    ImageView mIVIcon;

    @BindView(R.id.floater_loading_layout)
    LoadingLayout mLoadingLayout;

    /**
     * Null until setValidated is first called, and isValidated treats null as validated.
     */
    private Boolean isValidated;

    private static final int[] validatedStateAttrs = {R.attr.state_validated};
    private final PublishSubject<Unit> clicksPublisher = PublishSubject.create();


    private OnClickListener clickListener;
    private GradientDrawable inactiveBackground;
    private GradientDrawable pressedBackground;
    private GradientDrawable activeBackground;
    private static final int defaultActiveColor = Color.argb(255, 0, 0, 230);
    private static final int defaultPressedColor = Color.argb(255, 0, 0, 200);

    private GradientDrawable createBackgroundDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    /**
     * Each click emits Unit.INSTANCE; ofType only narrows the subject to an Observable.
     */
    public Observable<Unit> getClicks() {
        return clicksPublisher.ofType(Unit.class);
    }

    public boolean isValidated() {
        return isValidated == null || isValidated;
    }

    public void setIcon(int iconRes) {
        setIcon(ContextCompat.getDrawable(getContext(), iconRes));
    }

    public ExpandingFloaterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_floater_expanding_button;
    }

    @Override
    public void onClick(View v) {
        Melderel.squeeze().startWithViews(this);
        clicksPublisher.onNext(Unit.INSTANCE);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /**
     * Asks for one spare slot so the validated state can be merged into the array while
     * isValidated is true.
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (isValidated()) {
            mergeDrawableStates(states, validatedStateAttrs);
        }
        return states;
    }

    /**
     * While loading, the icon fades to INVISIBLE so it keeps its space, and it fades back in when
     * loading ends. Does nothing if the loading layout is not bound.
     */
    public void setLoading(boolean loading) {
        if (mLoadingLayout != null) {
            if (loading) {
                mLoadingLayout.show(true);
                Melderel.fadeOut().setEndVisibility(View.INVISIBLE).startWithViews(mIVIcon);
            } else {
                mLoadingLayout.hide();
                Melderel.fadeIn().startWithViews(mIVIcon);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setText(String text) {
        if (mTVText != null) {
            mTVText.setText(text);
        }
    }

    /**
     * The icon is tinted with SRC_IN so it takes the text colour. mutate keeps the tint from
     * reaching other drawables loaded from the same resource.
     */
    public void setTextColor(int color) {
        if (mTVText != null) {
            mTVText.setTextColor(color);
        }
        if (mIVIcon != null) {
            Drawable drawable = mIVIcon.getDrawable();
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Refreshes the drawable state only when the value changes, or on the first call while
     * isValidated is still null.
     */
    public void setValidated(boolean validated) {
        if (isValidated == null || validated != isValidated) {
            isValidated = validated;
            refreshDrawableState();
        }
    }

    /**
     * These three setters require onAttributesRead to have created the drawables.
     */
    public void setbackgroundColorActive(int color) {
        this.activeBackground.setColor(color);
    }

    public void setbackgroundColorInactive(int color) {
        this.inactiveBackground.setColor(color);
    }

    public void setbackgroundColorPressed(int color) {
        this.pressedBackground.setColor(color);
    }

    @Override
    protected void onAttributesRead(Context context, AttributeSet attrs) {
        final int activeColor, pressedColor, inactiveColor;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.expandingFloaterButton);
            // The attribute indexes are 0 text colour, 1 icon, 2 text, 3 active, 4 inactive, 5
            // pressed, 6 validated and 7 translation key. Outside layout preview, a translation
            // key replaces the text, with the raw text passed as the default.
            String defaultText = a.getString(2);
            String translationKey = a.getString(7);
            if (!isInEditMode() && translationKey != null) {
                defaultText = Translations.getInstance().translateKey(translationKey, defaultText);
            }
            setText(defaultText);
            setIcon(a.getDrawable(1));
            // This runs after setIcon, so the icon is tinted with the attribute colour.
            setTextColor(a.getColor(0, Color.WHITE));

            activeColor = a.getColor(3, defaultActiveColor);
            pressedColor = a.getColor(5, defaultPressedColor);
            inactiveColor = a.getColor(4, Color.GRAY);
            setValidated(a.getBoolean(6, true));
            a.recycle();
        } else {
            activeColor = defaultActiveColor;
            pressedColor = defaultPressedColor;
            inactiveColor = Color.GRAY;
            setTextColor(Color.WHITE);
            setValidated(true);
        }

        StateListDrawable background = new StateListDrawable();

        inactiveBackground = createBackgroundDrawable();
        pressedBackground = createBackgroundDrawable();
        activeBackground = createBackgroundDrawable();

        setbackgroundColorActive(activeColor);
        setbackgroundColorInactive(inactiveColor);
        setbackgroundColorPressed(pressedColor);

        // StateListDrawable uses the first matching entry, so order matters. Unvalidated shows
        // inactive even when pressed, validated and pressed shows pressed, and the empty set
        // matches anything and must come last.
        background.addState(new int[]{-R.attr.state_validated}, inactiveBackground);
        background.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        background.addState(new int[0], activeBackground);
        background.setEnterFadeDuration(100);
        background.setExitFadeDuration(100);

        setBackground(background);
        setExpandViews(mTVText);
        setExpandOnScroll(true);
        // Round the corners to half the height once the size is known
        ViewUtils.runOnLayout(this, new Refreshable() {
            @Override
            public void refresh() {
                // A height of 48 px gives a radius of 24, turning each background into a pill.
                float cornerRadius = getHeight() / 2.0f;
                inactiveBackground.setCornerRadius(cornerRadius);
                pressedBackground.setCornerRadius(cornerRadius);
                activeBackground.setCornerRadius(cornerRadius);
            }
        });
        // Uses the superclass setter because the override only stores an outside listener. This
        // routes real clicks to onClick.
        super.setOnClickListener(this);
        mLoadingLayout.hide(false);
    }

    /**
     * Either view may be unbound, so each step is skipped when its view is null.
     */
    public void setIcon(Drawable iconDrawable) {
        if (mIVIcon != null) {
            mIVIcon.setImageDrawable(iconDrawable);
        }

        if (mTVText != null) {
            //Make sure icon matches text color
            int textColor = mTVText.getTextColors().getDefaultColor();
            setTextColor(textColor);
        }
    }
}
