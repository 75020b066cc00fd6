/*
 * Builds one merchant section with a fixed title and icon from the shared merchant repository. It
 * filters by kind, and also by category when one is given. Each snapshot the repository emits
 * becomes a new section, and searches started from it use the shopping search.
 */
package app.guide;

import android.content.Context;

import app.merchants.MerchantRepository;
import io.reactivex.Observable;

import dk.elvotec.cphairport.model.merchants.CPHMerchants;
import dk.elvotec.cphairport.model.merchants.Merchant;
import dk.elvotec.cphairport.model.merchants.MerchantCategory;

import java.util.List;

public class CategoryMerchantSource implements MerchantSource {

    private final String kind;
    /**
     * Null means the section is filtered by kind alone.
     */
    private final MerchantCategory category;
    private final String title;
    private final int iconRes;

    public CategoryMerchantSource(String kind, MerchantCategory category, String title, int iconRes) {
        this.kind = kind;
        this.category = category;
        this.title = title;
        this.iconRes = iconRes;
    }

    @Override
    public SearchSource createSearchProvider() {
        return new ShoppingSearchProvider();
    }

    @Override
    public Observable<MerchantSection> loadSections(Context context) {
        return MerchantRepository.getInstance()
                .observeMerchants()
                .map(this::buildSection);
    }

    /**
     * A null category calls the kind-only query; otherwise merchants must match both kind and
     * category.
     */
    private MerchantSection buildSection(CPHMerchants merchants) {
        final List<Merchant> data;
        if (category != null)
            data = merchants.getKindWithCategoryMerchants(kind, category);
        else
            data = merchants.getKindMerchants(kind);
        return new MerchantSection(data, title, iconRes);
    }
}
