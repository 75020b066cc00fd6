/*
 * Runs dining searches against the shared merchant repository and gives the dining search screen
 * its analytics tag, hint and no-results text. Each emitted merchants snapshot is searched again
 * with the same query, so results follow repository updates.
 */
package app.guide;

import android.content.Context;

import app.merchants.MerchantRepository;
import io.reactivex.Observable;
import app.translations.Translations;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.model.merchants.CPHMerchants;
import dk.elvotec.cphairport.model.merchants.Merchant;

import java.util.List;

public class DiningSearchProvider implements SearchSource {

    @Override
    public SearchConfig searchConfig() {
        // Hint and no-results text are translated each time the config is built.
        return new SearchConfig(
                CPHAnalytics.Screen.DINING_SEARCH,
                Translations.getInstance().translateResource(R.string.dining_search_hint_key, R.string.dining_search_hint),
                Translations.getInstance().translateResource(R.string.dining_no_results_key, R.string.dining_no_results)
        );
    }

    @Override
    public Observable<List<Merchant>> searchMerchants(Context context, String query) {
        return MerchantRepository.getInstance()
                .observeMerchants()
                .map(merchants -> searchDiningMerchants(query, merchants));
    }

    /**
     * Lets the map lambda call the dining search of the given snapshot.
     */
    private static List searchDiningMerchants(String query, CPHMerchants merchants) {
        return merchants.searchDining(query);
    }

}
