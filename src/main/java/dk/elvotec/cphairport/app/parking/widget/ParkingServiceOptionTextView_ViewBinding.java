/*
 * Fills an option text view's secondary colour and check-mark padding from the context's
 * resources; unbind has nothing to clear because only int values are set.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

public class ParkingServiceOptionTextView_ViewBinding implements Unbinder {
    @Deprecated
    public ParkingServiceOptionTextView_ViewBinding(ParkingServiceOptionTextView target, View source) {
        this(target, source.getContext());
    }

    public ParkingServiceOptionTextView_ViewBinding(ParkingServiceOptionTextView target, Context context) {
        Resources res = context.getResources();
        // ContextCompat resolves the colour against the given context on every API level.
        target.mColorSecondary = ContextCompat.getColor(context, R.color.cph_text_secondary);
        target.mCheckmarkPadding = res.getDimensionPixelSize(R.dimen.default_spacing_half);
    }

    @Override
    public void unbind() {}
}
