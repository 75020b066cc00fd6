/*
 * A home card with a single follow button. A tap on the button and the card's own depress click
 * both ask the home listener to show flights, and nothing happens while no listener is set.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import dk.elvotec.cphairport.R;

public class FollowFlightCard extends BaseHomeCard {

    @BindView(R.id.follow_flight_button_follow)
    Button mBtnFollowFlight;

    public FollowFlightCard(Context context) {
        super(context);
    }

    /**
     * The clicked view is ignored; the tap reuses the depress-click path.
     */
    private void onFollowClick(View view) {
        onDepressClick();
    }

    @Override
    protected int getLayout() {
        return R.layout.card_follow_flight;
    }

    @Override
    protected void onDepressClick() {
        if (homeListener != null) {
            homeListener.onShowFlights();
        }
    }

    @Override
    protected void onInit(Context context) {
        mBtnFollowFlight.setOnClickListener(this::onFollowClick);
    }
}
