/*
 * Shows the parking products of the booking state as pins on a map and reports which products
 * belong to the pin the user selects. During view setup it waits for the first state holding a
 * search result. It then groups every product of every category by map key, adds one batch per key
 * to the map and animates between terminals. Each key from the map's selection stream is looked up
 * in that grouping. A known key is remembered, and its products go to the parent fragment when the
 * parent implements ProductsListener; setMapOffset uses the remembered key once to refocus that
 * pin.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.BindDimen;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.parking.widget.ParkingMapView;
import dk.elvotec.cphairport.model.parking.ParkingBookingState;
import dk.elvotec.cphairport.model.parking.ParkingProductsSearchResult;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;

import app.parking.ParkingStructuredProductView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkingProductSelectionMapFragment extends BaseFragment<ParkingStructuredProductView> {

  /**
   * Implemented by the parent fragment, which onAttach picks up with an instanceof check.
   */
  public interface ProductsListener {
    void onProductsChanged(List<ParkingStructuredProduct> products);
  }

  @BindView(R.id.parking_product_selection_map)
  ParkingMapView mMapView;

  @BindDimen(R.dimen.default_toolbar_height)
  float mDefaultToolbarHeight;

  /**
   * Filled by showSearchResult and read by showProductsForMapKey. It is cleared before each
   * refill, so keys from an older result do not survive.
   */
  private final Map<String, List<ParkingStructuredProduct>> productsByMapKey = new HashMap<>();

  private ProductsListener productsListener;

  /**
   * Key of the last selection that had products. setMapOffset consumes it and resets it to null.
   */
  private String selectedMapKey;

  private void showProductsForMapKey(final String mapKey) {
    final List<ParkingStructuredProduct> products = productsByMapKey.get(mapKey);
    // A key with no grouped products changes nothing, so the previous selection stays in place.
    if (products != null) {
      this.selectedMapKey = mapKey;

      if (productsListener != null) {
        productsListener.onProductsChanged(products);
      }
    }
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_parking_product_selection_map;
  }

  @Override
  public CPHAnalytics.Screen getScreen() {
    return CPHAnalytics.Screen.PARKING_PRODUCTS_MAP;
  }

  @Override
  protected boolean shouldTrackScreen() {
    return false;
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  protected void initView(View v, Context context, Bundle args, Bundle bundle) {
    disposables.add(listener.getState()
        .filter(ParkingBookingState::hasProductSearchResult)
        .map(ParkingBookingState::getProductSearchResult)
        .firstOrError()
        .subscribe(this::showSearchResult));

    // Show the products of the map key selected on the map
    disposables.add(mMapView.selectedKeys().subscribe(this::showProductsForMapKey));

    mMapView.setTopOffset(mDefaultToolbarHeight, false);
  }

  public void resetMap() {
    // mMapView is null before binding and after unbind, so calls at those times do nothing.
    if (mMapView != null) {
      mMapView.dismissSelection();
      mMapView.setBottomOffset(0, false);
    }
  }

  public void setMapOffset(final float offset) {
    if (mMapView != null) {
      mMapView.setBottomOffset(offset, true);

      // Focus pin with the key we were showing, if any
      if (selectedMapKey != null) {
        mMapView.focusPin(selectedMapKey);
        // Cleared after focusing, so a later offset change does not refocus the same pin.
        selectedMapKey = null;
      }
    }
  }

  public void showSearchResult(ParkingProductsSearchResult productsSearchResult) {
    // Old pins and groups are removed first, so a repeated result replaces the map content rather
    // than adding to it.
    mMapView.removePins();
    productsByMapKey.clear();

    // Group products by their map key
    for (ParkingProductsSearchResult.Category category : productsSearchResult.getCategories()) {
      for (ParkingStructuredProduct product : category.getProducts()) {
        String mapKey = product.getMapKey();

        // Three products with keys A, A and B give two lists: A with two products and B with one.
        // That leads to two addStructuredProducts calls.
        List<ParkingStructuredProduct> products = productsByMapKey.get(mapKey);
        if (products == null) {
          products = new ArrayList<>();
          productsByMapKey.put(mapKey, products);
        }
        products.add(product);
      }
    }

    // HashMap iteration order is unspecified, so the per-key batches reach the map in no fixed
    // order.
    for (List<ParkingStructuredProduct> products : productsByMapKey.values()) {
      mMapView.addStructuredProducts(products);
    }

    mMapView.animateBetweenTerminals();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    final Fragment parent = getParentFragment();
    if (parent instanceof ProductsListener) {
      productsListener = (ProductsListener) parent;
    }
  }

  @Override
  public void onDetach() {
    // Cleared so that selections made after detach no longer reach the old parent.
    productsListener = null;
    super.onDetach();
  }
}
