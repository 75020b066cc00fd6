/*
 * Wires a parking offer-line card to its layout. The constructor finds the title, the options
 * container, the price label and the reserve button inside the given source view and stores them
 * in the card's fields. It then reads the secondary text colour and the half default spacing from
 * the source view's resources into two int fields. unbind clears only the four view fields and can
 * run once; the two int values stay on the card.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

public class ParkingServiceOfferlineCard_ViewBinding implements Unbinder {
    private ParkingServiceOfferlineCard target;

    public ParkingServiceOfferlineCard_ViewBinding(ParkingServiceOfferlineCard target, View source) {
        this.target = target;

        View view;
        // Each lookup throws when the id is absent or the view is not of the requested class, and
        // the quoted field name goes into that error message.
        view = Utils.findRequiredViewAsType(source, R.id.parking_service_offerline_title, "field 'mTVTitle'", TextView.class);
        target.mTVTitle = (TextView) view;
        view = Utils.findRequiredViewAsType(source, R.id.parking_service_offerline_options_container, "field 'mOptionsContainer'", ViewGroup.class);
        target.mOptionsContainer = (ViewGroup) view;
        view = Utils.findRequiredViewAsType(source, R.id.parking_service_offerline_price, "field 'mTVPrice'", TextView.class);
        target.mTVPrice = (TextView) view;
        view = Utils.findRequiredViewAsType(source, R.id.parking_service_offerline_reserve, "field 'mBtnReserve'", Button.class);
        target.mBtnReserve = (Button) view;
        Context context = source.getContext();
        Resources res = context.getResources();
        target.mColorSecondary = ContextCompat.getColor(context, R.color.cph_text_secondary);
        target.mCheckmarkPadding = res.getDimensionPixelSize(R.dimen.default_spacing_half);
    }

    @Override
    public void unbind() {
        ParkingServiceOfferlineCard target = this.target;
        // A second unbind finds the target already null and throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTVTitle = null;
        target.mOptionsContainer = null;
        target.mTVPrice = null;
        target.mBtnReserve = null;
    }
}
