/*
 * Callbacks from the product list: showing a product's details and adding a product.
 */
package adapter;

import app.sections.BaseRecyclerAdapter;

import dk.elvotec.cphairport.model.shop.ShopProduct;

public interface ShopProductListener extends BaseRecyclerAdapter.Listener {

    void onProductDetails(ShopProduct product);

    void onProductAdd(ShopProduct product);

}
