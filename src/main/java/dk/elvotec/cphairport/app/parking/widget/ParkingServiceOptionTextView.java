/*
 * Shows one option line with a check icon at its start, tinted in the secondary text colour. The
 * constructor binds that colour and the icon padding, applies a fixed text appearance and sets
 * vertical padding. Each later setText call reloads, tints and attaches the icon.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;

import androidx.appcompat.content.res.AppCompatResources;

public class ParkingServiceOptionTextView extends AppCompatTextView {
    @BindColor(R.color.cph_text_secondary) int mColorSecondary;
    @BindDimen(R.dimen.default_spacing_half) int mCheckmarkPadding;

    public ParkingServiceOptionTextView(Context context) {
        this(context, null, 0);
    }

    public ParkingServiceOptionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ButterKnife.bind(this);

        TextViewCompat.setTextAppearance(this, R.style.Text_Regular_Dark_Medium);

        // Converts 4 dp to pixels for the current screen; at density 2.0 this gives 8.0, and the
        // int cast drops any fraction.
        int vPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // Horizontal padding is set to zero here, which replaces any horizontal padding given
        // through attributes.
        setPadding(0, vPadding, 0, vPadding);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        Drawable checkIcon = AppCompatResources.getDrawable(getContext(), 2131231011);

        if (checkIcon != null) {
            // mutate gives this view its own drawable state, so the colour filter does not tint
            // other users of the same icon.
            checkIcon = checkIcon.mutate();
            // SRC_IN keeps the icon's shape from its alpha and paints all of it in the secondary
            // colour.
            checkIcon.setColorFilter(new PorterDuffColorFilter(mColorSecondary, PorterDuff.Mode.SRC_IN));

            // The relative variant puts the icon on the start side, which is the right side in
            // right-to-left layouts.
            setCompoundDrawablesRelativeWithIntrinsicBounds(checkIcon, null, null, null);
            setCompoundDrawablePadding(mCheckmarkPadding);
        }
    }
}
