/*
 * Runs shop searches against the shared merchant repository and gives the shopping search screen
 * its analytics tag, hint and no-results text. Category sections hand out this search. Each
 * emitted snapshot is searched again with the same query.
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

public class ShoppingSearchProvider implements SearchSource {

    @Override
    public SearchConfig searchConfig() {
        // Strings are translated each time the config is requested.
        return new SearchConfig(
                CPHAnalytics.Screen.SHOPPING_SEARCH,
                Translations.getInstance().translateResource(R.string.guide_search_hint_key, R.string.guide_search_hint),
                Translations.getInstance().translateResource(R.string.guide_no_results_key, R.string.guide_no_results)
        );
    }

    @Override
    public Observable<List<Merchant>> searchMerchants(Context context, String query) {
        return MerchantRepository.getInstance()
                .observeMerchants()
                .map(merchants -> searchShopMerchants(query, merchants));
    }

    /**
     * Delegates to the given snapshot's shop search for the lambda above.
     */
    private static List searchShopMerchants(String query, CPHMerchants merchants) {
        return merchants.searchShops(query);
    }
}
