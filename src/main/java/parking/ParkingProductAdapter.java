/*
 * Feeds a RecyclerView with parking product cards placed after a block of leading offset items,
 * whose count comes from getOffsetCount and shifts every position and notification. setProducts
 * replaces the whole list, and each card's reserve and show-on-map clicks are piped into two
 * subjects that callers observe through getClickEvents and getDetailsEvents.
 */
package parking;

import android.content.Context;
import android.view.ViewGroup;

import dk.elvotec.cphairport.app.parking.widget.ParkingProductCard;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;

import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;
import app.sections.CardViewHolder;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import io.reactivex.subjects.PublishSubject;

public class ParkingProductAdapter extends BaseRecyclerAdapter<BaseViewHolder, BaseRecyclerAdapter.Listener> {

    /**
     * Shared by all view holders: each new card subscribes its click stream into these, so one
     * subscriber here sees clicks from every card.
     */
    private final PublishSubject<ParkingStructuredProduct> clickSubject = PublishSubject.create();
    private final PublishSubject<ParkingStructuredProduct> detailsSubject = PublishSubject.create();

    private final List<ParkingStructuredProduct> products = new ArrayList<>();

    public ParkingProductAdapter(Context context, Listener listener) {
        super(context, listener);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new ParkingProductViewHolder(new ParkingProductCard(parent.getContext()));
        }
        throw new IllegalArgumentException(String.format("Please provide a view holder for view type: %d", viewType));
    }

    public Observable<ParkingStructuredProduct> getClickEvents() {
        return clickSubject.ofType(ParkingStructuredProduct.class);
    }

    public void setProducts(List<ParkingStructuredProduct> products) {
        // Old rows are reported removed before the list is cleared; with 1 offset item and 3 old
        // products, positions 1 to 3 are removed, then the new products are inserted from position
        // 1.
        if (!this.products.isEmpty()) {
            notifyItemRangeRemoved(getOffsetCount(), this.products.size());
        }
        this.products.clear();
        this.products.addAll(products);
        notifyItemRangeInserted(getOffsetCount(), this.products.size());
    }

    public Observable<ParkingStructuredProduct> getDetailsEvents() {
        return detailsSubject.ofType(ParkingStructuredProduct.class);
    }

    // Number of leading offset items; subclasses provide it.
    protected int getOffsetCount() {
        throw null;
    }

    @Override
    public int getItemCount() {
        return products.size() + getOffsetCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Offset rows need a view type from an override; all later rows are product cards of type
        // 2.
        if (position < getOffsetCount()) {
            throw new IllegalArgumentException(String.format("Please provide a view type for offset item at position: %d", position));
        }
        return 2;
    }

    class ParkingProductViewHolder extends CardViewHolder<ParkingProductCard, ParkingStructuredProduct> {

        ParkingProductViewHolder(ParkingProductCard view) {
            super(view);
            view.getReserveClicks().subscribe(clickSubject);
            view.getShowOnMapClicks().subscribe(detailsSubject);
        }

        @Override
        protected ParkingStructuredProduct getItem(int position) {
            // Adapter positions include the offset rows, so with 2 offset items position 5 maps to
            // product index 3.
            return products.get(position - getOffsetCount());
        }
    }
}
