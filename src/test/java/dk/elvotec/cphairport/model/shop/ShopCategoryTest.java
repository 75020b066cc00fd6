package dk.elvotec.cphairport.model.shop;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A category's products are cleared before a new sort or filter loads them again (S2). */
public class ShopCategoryTest {

    @Test
    public void clearingALeafDropsItsProductsBeforeTheNextLoad() {
        ShopCategory root = new ShopCategory();
        ShopCategory leaf = new ShopCategory();
        root.addSubcategory(leaf);
        root.updateRecursive();
        leaf.addProducts(singletonList(new ShopProduct()));

        leaf.clearProductsRecursively();
        leaf.addProducts(singletonList(new ShopProduct()));

        assertEquals(1, leaf.getCurrentProductCount());
    }
}
