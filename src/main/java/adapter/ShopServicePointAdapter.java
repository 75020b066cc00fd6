/*
 * Shows a list of PostNord service points as cards and reports the chosen one. A new list replaces
 * the old one with a full refresh, and the listener learns whether any points exist. Each holder
 * listens for its card being pressed and looks up the point at its current adapter position.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;

import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;

import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.shop.widget.ShopServicePointCard;
import dk.elvotec.cphairport.model.postnord.PostNordServicePoint;

import java.util.List;

public class ShopServicePointAdapter extends BaseRecyclerAdapter<ShopServicePointAdapter.ServicePointViewHolder, ShopServicePointAdapter.ServicePointListener>  {

    /**
     * Null until setServicePoints is called, and shown as empty until then.
     */
    private List<PostNordServicePoint> servicePoints;

    public ShopServicePointAdapter(Context context, ServicePointListener listener) {
        super(context, listener);
    }

    public List<PostNordServicePoint> getServicePoints() {
        return servicePoints;
    }

    @Override
    public ServicePointViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ServicePointViewHolder(new ShopServicePointCard(parent.getContext()));
    }

    /**
     * Stores the given list by reference and redraws everything. Enabled is true only for a
     * non-null, non-empty list.
     */
    public void setServicePoints(List<PostNordServicePoint> servicePoints) {
        this.servicePoints = servicePoints;
        notifyDataSetChanged();

        if (listener != null) {
            listener.onEnabledChanged(servicePoints != null && servicePoints.size() > 0);
        }
    }

    @Override
    public int getItemCount() {
        return servicePoints != null ? servicePoints.size() : 0;
    }

    class ServicePointViewHolder extends BaseViewHolder implements CardLayout.RotationalListener {

        private ShopServicePointCard card;

        protected ServicePointViewHolder(ShopServicePointCard card) {
            super(card);

            // The holder registers itself for card press events and keeps the card so bind can
            // fill it.
            card.setRotationalListener(this);
            this.card = card;
        }

        @Override
        public void bind(int position) {
            card.bindData(servicePoints.get(position));
        }

        @Override
        public void onCardDepressClick() {
            // RecyclerView returns -1 when the holder has no current position, so such clicks are
            // ignored.
            final int position = getAdapterPosition();
            if (position >= 0 && listener != null) {
                final PostNordServicePoint servicePoint = servicePoints.get(position);
                listener.onServicePointSelected(servicePoint);
            }
        }

        @Override
        public void onCardDepressCancelled() {

        }

        @Override
        public void onCardDepressReset() {

        }

    }

    public interface ServicePointListener extends BaseRecyclerAdapter.Listener {
        void onServicePointSelected(PostNordServicePoint servicePoint);
    }

}
