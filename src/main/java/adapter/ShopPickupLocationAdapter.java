/*
 * Shows a fixed list of pickup locations as cards, one per item, with the adapter's listener
 * passed to each card.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;

import app.sections.BaseRecyclerAdapter;
import app.sections.CardViewHolder;

import dk.elvotec.cphairport.app.shop.widget.ShopPickupLocationCard;
import dk.elvotec.cphairport.model.shop.ShopPickupLocation;

import java.util.List;

public class ShopPickupLocationAdapter extends BaseRecyclerAdapter<ShopPickupLocationAdapter.ShopPickupLocationViewHolder, ShopPickupLocationAdapter.ShopPickupLocationListener> {

    /**
     * Held by the reference given to the constructor and never replaced; a null list shows as
     * empty.
     */
    private final List<ShopPickupLocation> locations;

    public ShopPickupLocationAdapter(Context context, ShopPickupLocationListener listener, List<ShopPickupLocation> locations) {
        super(context, listener);
        this.locations = locations;
    }

    @Override
    public ShopPickupLocationViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists, so viewType is ignored.
        return new ShopPickupLocationViewHolder(new ShopPickupLocationCard(parent.getContext(), listener));
    }

    @Override
    public int getItemCount() {
        return locations != null ? locations.size() : 0;
    }

    class ShopPickupLocationViewHolder extends CardViewHolder<ShopPickupLocationCard, ShopPickupLocation> {

        ShopPickupLocationViewHolder(ShopPickupLocationCard card) {
            super(card);
        }

        @Override
        protected ShopPickupLocation getItem(int position) {
            // Returns null when no list was given; otherwise position must be within the list.
            return locations != null ? locations.get(position) : null;
        }

    }

    public interface ShopPickupLocationListener extends BaseRecyclerAdapter.Listener {
        void onLocationSelected(ShopPickupLocationCard card, ShopPickupLocation location);
    }

}
