package cart;

import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopItem;
import dk.elvotec.cphairport.model.shop.ShopProduct;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The number of items in the shop cart as a stream: the current count on subscription, then each
 * change of quantity or cart state.
 */
public final class CartCountRepository implements ShopCart.ItemListener, ShopCart.StateListener {

    private static CartCountRepository instance;

    private final BehaviorSubject<Integer> count = BehaviorSubject.create();

    private CartCountRepository() {
        ShopCart cart = ShopCart.getInstance();
        cart.registerItemListener(this);
        cart.registerStateListener(this);
        count.onNext(cart.getTotalItemQuantity());
    }

    public static synchronized CartCountRepository getInstance() {
        if (instance == null) {
            instance = new CartCountRepository();
        }
        return instance;
    }

    public Observable<Integer> observeCount() {
        return count.distinctUntilChanged();
    }

    private void update() {
        count.onNext(ShopCart.getInstance().getTotalItemQuantity());
    }

    @Override
    public void onShopCartItemQuantityChanged(ShopCart.ItemGroup itemGroup, ShopItem item) {
        update();
    }

    @Override
    public void onUserAddedProduct(ShopProduct.Variant variant) {
        update();
    }

    @Override
    public void onShopCartDeletedLocal() {
        update();
    }

    @Override
    public void onShopCartInitialized(ShopCart cart) {
        update();
    }

    @Override
    public void onShopCartSynced(ShopCart cart) {
        update();
    }

    @Override
    public void onShopCartUnsynced(ShopCart cart) {
        update();
    }
}
