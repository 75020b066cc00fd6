/*
 * A swipe-dismissible home card for a followed future flight. bind parses the card key into
 * airport code, departure time and direction, then looks the airport up asynchronously and fills
 * the text once the result arrives. A swipe asks the home listener to confirm: confirming sends an
 * unsubscribe request with the parsed code and time and dismisses the card, while cancelling
 * restores it.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.data.QueryTask;
import dk.elvotec.cphairport.model.flights.Airport;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.service.cphapi.response.CPHAPIPostResponse;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.Refreshable;
import dk.elvotec.cphairport.util.TypefaceCache;

import java.util.List;

import org.joda.time.LocalDateTime;

import app.translations.Translations;

public class FutureFlightCard extends BaseHomeCard {

    @BindView(R.id.future_flight_text)
    TextView mTVText;

    /**
     * Set by bind and read by unsubscribe, which sends whatever values the last successful parse
     * left here.
     */
    private String flightCode; // Airport iata
    private long departureEpoch; // seconds

    public FutureFlightCard(Context context) {
        super(context);
    }

    @Override
    public boolean isCardSwipeDismissible() {
        return true;
    }

    @Override
    public void onSwipeDismiss(View card) {

        // Without a listener there is no prompt, so the card is neither dismissed nor restored.
        if (homeListener != null) {
            final String text = Translations.getInstance().translateResource(R.string.flights_unsubscribe_text_key, R.string.flights_unsubscribe_text);
            homeListener.showConfirm(text, true, new Refreshable() {
                @Override
                public void refresh() {
                    // user confirms unsubscribe
                    unsubscribe();
                    dismiss();
                }
            }, new Refreshable() {
                @Override
                public void refresh() {
                    // user cancels unsubscribe
                    cancelDismiss();
                }
            });
        }
    }

    /**
     * The result is not used: the card is dismissed straight after the request starts, without
     * waiting for success or error.
     */
    private void unsubscribe() {
        CPHApiManager cphApiManager = CPHApiManager.getInstance();
        cphApiManager.unsubscribeFutureFlight(flightCode, departureEpoch, new CPHApiManager.ApiCallback<CPHAPIPostResponse>() {
            @Override
            public void onSuccess(CPHAPIPostResponse response) {
            }

            @Override
            public boolean onError(APIError error) {
                return false;
            }
        });
    }

    @Override
    public void bind(HomeCard card) {
        resetDismiss();

        String key = card.getKey();
        // The key is read as underscore-separated parts. For example, "x_LHR_1000_A" gives code
        // LHR, 1000 seconds and arrival. Fewer than four parts leaves fields and text unchanged,
        // and a non-numeric third part makes parseLong throw.
        String[] split = key.split("_");

        if (split.length < 4) {
            return;
        }

        flightCode = split[1];
        departureEpoch = Long.parseLong(split[2]);

        // Only "A", in any case, marks an arrival; every other value counts as a departure.
        boolean isArrival = split[3].equalsIgnoreCase("A");

        Airport.getAirportByIata(flightCode, new QueryTask.QueryCallback<Airport>() {
            @Override
            public void onSuccess(List<Airport> airports) {
                Context context = getContext();

                if (context != null && !airports.isEmpty()) {
                    Airport airport = airports.get(0);

                    // No text is set when the context is gone, the list is empty, or the first
                    // airport's abbreviation differs from the parsed code.
                    if (!airport.getAbbreviation().equalsIgnoreCase(flightCode)) {
                        return;
                    }

                    String name = airport.getName();
                    // Seconds become milliseconds, so 1000 turns into 1,000,000 ms, and Joda reads
                    // that instant in the default time zone.
                    LocalDateTime departureTime = new LocalDateTime(departureEpoch * 1000L);

                    String text = isArrival ?
                            Translations.getInstance().translateResource(R.string.flights_future_flight_home_card_text_arrival_key, R.string.flights_future_flight_home_card_text_arrival) :
                            Translations.getInstance().translateResource(R.string.flights_future_flight_home_card_text_departure_key, R.string.flights_future_flight_home_card_text_departure);

                    text = text.replace("[destination]", name == null ? "?" : name);
                    text = text.replace("[departure_date]", FormatUtils.formatMediumDate(departureTime));
                    text = text.replace("[departure_time]", FormatUtils.formatShortTime(departureTime));
                    mTVText.setText(FormatUtils.boldTags(text, TypefaceCache.getRegular(context), TypefaceCache.getBold(context)));
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.card_future_flight;
    }
}
