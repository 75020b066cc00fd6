/*
 * A serializable contract for a merchant search: a config for the search screen, and an observable
 * of results for a query.
 */
package app.guide;

import android.content.Context;

import io.reactivex.Observable;

import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.model.merchants.Merchant;

import java.io.Serializable;
import java.util.List;

public interface SearchSource extends Serializable {
    SearchConfig searchConfig();
    Observable<List<Merchant>> searchMerchants(Context context, String query);

    /**
     * Bundles the analytics screen with hint and no-results strings that are already translated.
     */
    class SearchConfig {
        public final CPHAnalytics.Screen screen;
        public final String searchHint;
        public final String noResultsMessage;
        public SearchConfig(CPHAnalytics.Screen screen, String searchHint, String noResultsMessage) {
            this.screen = screen;
            this.searchHint = searchHint;
            this.noResultsMessage = noResultsMessage;
        }
    }
}
