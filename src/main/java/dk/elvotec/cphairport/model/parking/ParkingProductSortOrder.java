/*
 * Sort options for structured parking products; each constant supplies a comparator and a
 * translated title.
 */
package dk.elvotec.cphairport.model.parking;

import android.content.res.Resources;

import dk.elvotec.cphairport.R;

import java.util.Comparator;

import app.translations.Translations;

public enum ParkingProductSortOrder {
	RELEVANCE, PRICE, AVAILABLE;

	private static String[] sKeys, sFallbacks;

	public Comparator<ParkingStructuredProduct> getComparator() {
		switch (this) {
			case RELEVANCE:
				// Every pair compares equal, so a stable sort keeps the incoming order.
				return (l, r) -> 0;
			case PRICE:
				return (l, r) -> Integer.compare(l.getPrice(), r.getPrice());
			case AVAILABLE:
				// false sorts before true, so available products come ahead of sold-out ones.
				return (l, r) -> Boolean.compare(l.isSoldOut(), r.isSoldOut());
			default:
				throw new IllegalArgumentException(String.format("Unimplemented sort order: %s", this));
		}
	}

	public String getTranslatedTitle(Resources resources) {
		// Both arrays load once, from the first Resources passed, and every constant then shares
		// them. They are indexed by ordinal, so their entries must follow enum order.
		if (sKeys == null) {
			sKeys = resources.getStringArray(R.array.parking_sort_order_type_keys);
		}
		if (sFallbacks == null) {
			sFallbacks = resources.getStringArray(R.array.parking_sort_order_types);
		}

		int position = ordinal();

		return Translations.getInstance().translateKey(sKeys[position], sFallbacks[position]);
	}
}
