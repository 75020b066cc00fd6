/*
 * Shows shop destinations grouped into one section per country, each under a header with the
 * country's display name; sections are sorted by that name and destinations by their own name.
 * Grouping, sorting and headers are handed to SectionedAdapter through the overridden hooks, and
 * setDestinations passes a new list to its update method. getItemSectionKey builds at most one
 * CountryGroup per country code and reuses it, so all destinations of a country share one section
 * key. View type 997 inflates a header row, and type 1, the type reported for every section,
 * inflates a destination row whose clicks go to the listener.
 */
package dk.elvotec.cphairport.app.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;
import app.sections.SectionedAdapter;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.shop.ShopDestination;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShopDestinationsAdapter extends SectionedAdapter<BaseViewHolder, ShopDestinationsAdapter.OnDestinationClickListener, ShopDestination, ShopDestinationsAdapter.CountryGroup> {

    /**
     * Never cleared, so groups persist across setDestinations calls. CountryGroup has no equals or
     * hashCode, so reusing the cached instance is what gives all destinations of a country one
     * shared key object.
     */
    private final Map<String, CountryGroup> countryGroups = new HashMap<>();

    public ShopDestinationsAdapter(Context context, OnDestinationClickListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean sortSections() {
        return true;
    }

    @Override
    protected boolean sortItemsInSection(CountryGroup group) {
        return true;
    }

    @Override protected int compareSectionItems(CountryGroup section, ShopDestination lhs, ShopDestination rhs) {
        // String.compareTo orders by UTF-16 code units and is case-sensitive, so "Zurich" sorts
        // before "amsterdam".
        return lhs.getName().compareTo(rhs.getName());
    }

    @Override protected int compareSectionsKeys(CountryGroup lhs, CountryGroup rhs) {
        // Sections whose display names match compare as equal.
        return lhs.countryName.compareTo(rhs.countryName);
    }

    @Override protected String getSectionHeader(CountryGroup item) {
        return item.countryName;
    }

    @Override public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseViewHolder holder;
        switch (viewType) {
            case 997:
                View viewHeader = inflater.inflate(R.layout.cell_shop_destinations_header, parent, false);
                holder = new ViewHolderHeader(viewHeader);
                break;
            case 1:
                View viewDestination = inflater.inflate(R.layout.cell_shop_destination, parent, false);
                holder = new ViewHolderDestination(viewDestination);
                break;
            default:
                throw new IllegalArgumentException(String.format("Invalid view type: %d", viewType));
        }
        return holder;
    }

    @Override
    protected boolean sectionHasHeader(ShopDestinationsAdapter.CountryGroup group) {
        return true;
    }

    @Override protected int getSectionViewType(ShopDestinationsAdapter.CountryGroup group) {
        return 1;
    }

    @Override protected CountryGroup getItemSectionKey(ShopDestination destination) {
        String countryCode = destination.getCountryCode();
        CountryGroup sectionTypeSingle = countryGroups.get(countryCode);
        if (sectionTypeSingle == null) {
            // The name is in the default locale, for example "DK" gives "Denmark" under English; a
            // code with no known name comes back as the code itself.
            String s = new Locale("", countryCode).getDisplayCountry();
            sectionTypeSingle = new CountryGroup(countryCode, s);
            countryGroups.put(countryCode, sectionTypeSingle);
        }
        return sectionTypeSingle;
    }

    public void setDestinations(List<ShopDestination> destinations) {
        update(destinations);
    }

    class ViewHolderDestination extends BaseViewHolder implements View.OnClickListener {

        @BindView(R.id.row_destination_title) TextView mTVTitle;
        @BindView(R.id.row_destination_iata) TextView mTVIata;

        ViewHolderDestination(View itemView) {
            super(itemView);
            // The holder is its own click listener, so the listener is set once for each created
            // row.
            itemView.setOnClickListener(this);
        }

        @Override public void bind(int position) {
            // A null item leaves the text views showing whatever they held before.
            ShopDestination item = getItem(position);
            if (item != null) {
                mTVTitle.setText(item.getName());
                mTVIata.setText(item.getIata());
            }
        }

        @Override public void onClick(View v) {
            // The position is read at click time, so it reflects any moves made since the row was
            // bound.
            ShopDestination item = getItem(getAdapterPosition());
            if (listener != null && item != null) {
                listener.onDestinationClick(item);
            }
        }
    }

    class ViewHolderHeader extends BaseViewHolder {
        @BindView(R.id.row_shop_destination_header) TextView mTVHeader;

        ViewHolderHeader(View itemView) {
            super(itemView);
        }

        @Override public void bind(int position) {
            String headerTitle = getHeaderTitle(position);
            mTVHeader.setText(headerTitle);
        }
    }

    public interface OnDestinationClickListener extends BaseRecyclerAdapter.Listener {
        void onDestinationClick(ShopDestination item);
    }

    /**
     * Section key holding a country code and the display name used both for sorting and for the
     * header.
     */
    class CountryGroup {
        final String countryCode;
        final String countryName;

        CountryGroup(String countryCode, String countryName) {
            this.countryCode = countryCode;
            this.countryName = countryName;
        }
    }
}
