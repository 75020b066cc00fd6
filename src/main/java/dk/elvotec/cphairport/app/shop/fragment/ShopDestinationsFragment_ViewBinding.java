/*
 * Binds ShopDestinationsFragment's list and its two search hint text views by id and type, after
 * BaseFragment_ViewBinding binds the base fields. unbind is allowed once: it clears the target,
 * nulls the three views and finishes with the base unbind.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

public class ShopDestinationsFragment_ViewBinding extends BaseFragment_ViewBinding {
    private ShopDestinationsFragment target;

    public ShopDestinationsFragment_ViewBinding(ShopDestinationsFragment target, View source) {
        super(target, source);
        this.target = target;

        // Throws IllegalStateException naming mRecyclerView if the layout lacks the id or holds
        // another view type there.
        target.mRecyclerView    = Utils.findRequiredViewAsType(source, R.id.shop_destinations_recycler_view  , "field 'mRecyclerView'"   , RecyclerView.class);

        target.mTVSearchHeader  = Utils.findRequiredViewAsType(source, R.id.shop_destinations_search_header  , "field 'mTVSearchHeader'" , TextView.class);
        target.mTVSearchOptions = Utils.findRequiredViewAsType(source, R.id.shop_destinations_search_options , "field 'mTVSearchOptions'", TextView.class);
    }

    @Override
    public void unbind() {
        ShopDestinationsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared first, so any later unbind call fails the null check.
        this.target             = null;

        target.mRecyclerView    = null;

        target.mTVSearchHeader  = null;
        target.mTVSearchOptions = null;

        super.unbind();
    }
}
