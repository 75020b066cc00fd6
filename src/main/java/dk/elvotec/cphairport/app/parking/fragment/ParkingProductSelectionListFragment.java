/*
 * Shows the parking products of the current booking state as a sorted list whose first row is a
 * sort-order button. initView restores the saved sort order or defaults to relevance, installs the
 * adapter and subscribes to its click and details events. It then loads products: the first state
 * holding a search result is flattened across categories, sorted by the current order's comparator
 * and handed to the adapter. Tapping the sort row builds a navigation request for the sort-order
 * picker with request code 196. A matching OK result in onActivityResult stores the new order,
 * refreshes row 0 with a payload and reloads.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;

import com.jakewharton.rxbinding3.view.RxView;
import decoration.ListDividerDecoration;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.model.parking.ParkingBookingState;
import dk.elvotec.cphairport.model.parking.ParkingProductSortOrder;
import dk.elvotec.cphairport.model.parking.ParkingProductsSearchResult;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;
import kotlin.Unit;
import app.parking.ParkingSortOrderFragment;
import app.parking.ParkingStructuredProductView;
import parking.ParkingProductAdapter;
import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;
import app.translations.Translations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParkingProductSelectionListFragment extends BaseFragment<ParkingStructuredProductView> implements BaseRecyclerAdapter.Listener {

  /**
   * View type of the sort-order row: Adapter reports it for position 0 and createItemViewHolder
   * switches on it. It has to differ from every type the base adapter returns, or product rows
   * would get the sort-order holder.
   */
  static private int viewTypeSortOrder = 4;

  @BindView(R.id.parking_product_recycler_view)
  RecyclerView mRecyclerView;

  @BindDimen(R.dimen.default_spacing)
  int mPadding;

  /**
   * The current sort order. It is restored from the saved bundle under arg_current-sort-order,
   * defaulted to RELEVANCE, and read by ViewHolderSortOrder through the outer fragment.
   */
  private ParkingProductSortOrder sortOrder;

  private Adapter adapter;

  /**
   * Product adapter with one extra leading row for the sort-order button.
   */
  class Adapter extends ParkingProductAdapter {

    Adapter(Context context, BaseRecyclerAdapter.Listener listener) {
      super(context, listener);
    }

    @Override
    protected int getOffsetCount() {
      return 1;
    }

    @Override
    public int getItemViewType(final int position) {
      // For example, position 0 gives viewTypeSortOrder (4), and positions 1 onward fall through
      // to the base adapter's types.
      return position == 0 ? viewTypeSortOrder : super.getItemViewType(position);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
      if (viewType == viewTypeSortOrder) {
        // Inflated with attachToRoot false, because the RecyclerView attaches holder views itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_action_button, parent, false);
        return new ViewHolderSortOrder(view);
      } else {
        return super.createItemViewHolder(parent, viewType);
      }
    }

    class ViewHolderSortOrder extends BaseViewHolder {

      @BindView(R.id.cell_button)
      TextView mTVSortOrder;

      ViewHolderSortOrder(View itemView) {
        super(itemView);
        // Clicks are collected into the adapter's disposables rather than per holder, so they are
        // disposed together with the adapter's other subscriptions.
        Adapter.this.disposables.add(RxView.clicks(mTVSortOrder).subscribe(this::onSortOrderClicked));

        // Drawable resource shown at the end of the text
        mTVSortOrder.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 2131230973, 0);
      }

      private void onSortOrderClicked(final Unit event) {
        openSortOrderPicker();
      }

      private void updateSortOrderTitle() {
        final Translations translations = Translations.getInstance();
        final String sortBy = translations.translateResource(R.string.parking_sort_order_sort_by_key, R.string.parking_sort_order_sort_by);
        // The text is the translated prefix, one space, and the order's own translated title. The
        // outer sortOrder is read at call time, so it reflects the latest applySortOrder.
        mTVSortOrder.setText(String.format("%s %s", sortBy, sortOrder.getTranslatedTitle(getResources())));
      }

      @Override
      public void bind(final int position) {
        updateSortOrderTitle();
      }

      @Override
      public void bindPayloads(final int position, final List<Object> payloads) {
        for (final Object payload : payloads) {
          if ("update_sort_order".equals(payload)) {
            updateSortOrderTitle();
          }
        }
      }
    }
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_parking_product_selection_list;
  }

  @Override
  public CPHAnalytics.Screen getScreen() {
    return CPHAnalytics.Screen.PARKING_PRODUCTS_LIST;
  }

  @Override
  protected boolean shouldTrackScreen() {
    return false;
  }

  @Override
  protected void initView(View v, Context context, Bundle args, Bundle bundle) {
    // bundle is the saved instance state. It is null on first creation, in which case the order
    // comes only from the default below.
    if (bundle != null) {
      sortOrder = (ParkingProductSortOrder) bundle.getSerializable("arg_current-sort-order");
    }

    // This also covers a bundle saved without the key.
    if (sortOrder == null) {
      sortOrder = ParkingProductSortOrder.RELEVANCE;
    }

    adapter = new Adapter(context, this);
    mRecyclerView.addItemDecoration(new ListDividerDecoration(context));
    mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    mRecyclerView.setAdapter(adapter);

    // Row clicks open the product, and details events show its details. Both reach the listener
    // only when it is set.
    disposables.add(adapter.getClickEvents().subscribe(this::openProduct));
    disposables.add(adapter.getDetailsEvents().subscribe(this::selectProduct));

    // Loading runs after the adapter is installed, because showSearchResult writes into it.
    loadProducts();
  }

  @Override
  public void onEnabledChanged(boolean enabled) {}

  private void openProduct(final ParkingStructuredProduct product) {
    if (listener != null) {
      listener.showProduct(product, false);
    }
  }

  private void selectProduct(final ParkingStructuredProduct product) {
    if (listener != null) {
      listener.showProductDetails(product);
    }
  }

  private void openSortOrderPicker() {
    // Passes the current order as an argument to the picker. Request code 196 is the one
    // onActivityResult tests for.
    getNavigator()
        .builder()
        .fragment(ParkingSortOrderFragment.class)
        .forResult(getParentFragment(), 196)
        .withArgument("arg_current-sort-order", sortOrder);
  }

  private void applySortOrder(ParkingProductSortOrder sortOrder) {
    this.sortOrder = sortOrder;
    // The payload redraws only the sort row's title instead of fully rebinding it. Then the
    // products are reloaded and resorted with the new order.
    adapter.notifyItemChanged(0, "update_sort_order");
    loadProducts();
  }

  private void loadProducts() {
    // Takes the first state that carries a search result and stops listening. firstOrError emits
    // an error if the stream completes before one arrives, and that error goes to reportError.
    // listener is dereferenced here without a null check.
    disposables.add(listener.getState()
        .filter(ParkingBookingState::hasProductSearchResult)
        .map(ParkingBookingState::getProductSearchResult)
        .firstOrError()
        .subscribe(this::showSearchResult, this::reportError));
  }

  public void showSearchResult(ParkingProductsSearchResult searchResult) {
    final List<ParkingStructuredProduct> products = new ArrayList<>();
    // Categories are flattened into one list, so sorting runs across all of them and no category
    // grouping remains.
    for (final ParkingProductsSearchResult.Category category : searchResult.getCategories()) {
      products.addAll(category.getProducts());
    }

    // Collections.sort is stable, so products the comparator ranks equal keep their category
    // order.
    Collections.sort(products, sortOrder.getComparator());

    // Propagate new products
    adapter.setProducts(products);
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Other request codes are ignored, a non-OK result leaves the order unchanged, and a null
    // intent has no extra to read.
    if (requestCode == 196 && resultCode == Activity.RESULT_OK && data != null) {
      final ParkingProductSortOrder sortOrder = (ParkingProductSortOrder) data.getSerializableExtra("result_selected-sort");
      applySortOrder(sortOrder);
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    // Saved under the same key that initView reads, so the chosen order survives recreation.
    outState.putSerializable("arg_current-sort-order", sortOrder);
    super.onSaveInstanceState(outState);
  }
}
