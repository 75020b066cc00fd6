/*
 * Supplies the section for one dining group. The group is fixed at construction and chooses the
 * merchant list, translated title and icon each time the shared repository emits merchants.
 * Searches from any group use the dining search provider.
 */
package app.guide;

import android.content.Context;

import app.merchants.MerchantRepository;
import io.reactivex.Observable;
import app.translations.Translations;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.merchants.CPHMerchants;
import dk.elvotec.cphairport.model.merchants.MerchantConstants;

public class DiningListProvider implements MerchantSource {

    /**
     * Must not be null, because a switch on a null enum throws NullPointerException.
     */
    private final MerchantConstants.DiningGroup diningGroup;

    public DiningListProvider(MerchantConstants.DiningGroup group) {
        this.diningGroup = group;
    }

    @Override
    public SearchSource createSearchProvider() {
        return new DiningSearchProvider();
    }

    @Override
    public Observable<MerchantSection> loadSections(Context context) {
        return MerchantRepository.getInstance()
                .observeMerchants()
                .map(this::buildSection);
    }

    private MerchantSection buildSection(CPHMerchants merchants) {
        // Titles are translated on every emission, so each new section uses the translations
        // current at that moment.
        Translations translations = Translations.getInstance();
        switch (diningGroup) {
            case RESTAURANTS:
                return new MerchantSection(
                        merchants.getRestaurants(),
                        translations.translateResource(R.string.dining_restaurants_title_key, R.string.dining_restaurants_title),
                        R.drawable.list_restaurant
                );
            case BARS_CAFES:
                return new MerchantSection(
                        merchants.getBarsAndCafes(),
                        translations.translateResource(R.string.dining_cafes_title_key, R.string.dining_cafes_title),
                        R.drawable.list_cafe
                );
            case GRAB:
                return new MerchantSection(
                        merchants.getGrabMerchants(),
                        translations.translateResource(R.string.dining_order_food_title_key, R.string.dining_order_food_title),
                        R.drawable.list_food
                );
            // Reached by any group without a case here. It is thrown inside map, so subscribers
            // get it as an error instead of a section.
            default:
                throw new IllegalArgumentException();
        }
    }
}
