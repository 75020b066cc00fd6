package categories;

import dk.elvotec.cphairport.model.shop.ShopCategory;

public final class CategoryUtils {

    private CategoryUtils() {
    }

    /**
     * Puts a loaded category tree back in order: children sorted by sortOrder, root and parent
     * links set, and the descendant list rebuilt. A null category is left alone.
     */
    public static void process(ShopCategory category) {
        if (category != null)
            category.updateRecursive();
    }
}
