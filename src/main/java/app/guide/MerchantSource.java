/*
 * A serializable contract for a source of merchant sections and its matching search, with a holder
 * for one section.
 */
package app.guide;

import android.content.Context;

import io.reactivex.Observable;

import dk.elvotec.cphairport.model.merchants.Merchant;

import java.io.Serializable;
import java.util.List;

public interface MerchantSource extends Serializable {
    SearchSource createSearchProvider();
    Observable<MerchantSection> loadSections(Context context);

    /**
     * One titled merchant list with a drawable icon id. The list is kept as passed.
     */
    class MerchantSection {
        public final List<Merchant> merchants;
        public final String title;
        public final int iconRes;

        public MerchantSection(List<Merchant> merchants, String title, int iconRes) {
            this.merchants = merchants;
            this.title = title;
            this.iconRes = iconRes;
        }
    }
}
