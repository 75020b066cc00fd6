/*
 * Connects ShopOrdersFragment to its layout after the base binding is set up. The constructor
 * finds the recycler view, the two empty-state texts and the advantage button by id, casting each
 * to its field type. It also reads the card spacing dimension as a pixel size. unbind clears the
 * view fields so the fragment stops holding them, and it throws if called a second time.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ShopOrdersFragment_ViewBinding extends BaseFragment_ViewBinding {

    private ShopOrdersFragment target;

    public ShopOrdersFragment_ViewBinding(ShopOrdersFragment target, View source) {
        super(target, source);
        this.target = target;

        // Bind views
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.shop_orders_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mTVNoOrders = Utils.findRequiredViewAsType(source, R.id.shop_orders_no_orders, "field 'mTVNoOrders'", TextView.class);
        target.mTVNoOrdersAdvantage = Utils.findRequiredViewAsType(source, R.id.shop_orders_no_orders_advantage, "field 'mTVNoOrdersAdvantage'", TextView.class);
        target.mBtnAdvantage = Utils.findRequiredViewAsType(source, R.id.shop_orders_no_orders_advantage_button, "field 'mBtnAdvantage'", Button.class);

        // Bind resources
        target.mCardListSpacing = source.getContext().getResources().getDimensionPixelSize(R.dimen.card_list_spacing);
    }

    @Override
    public void unbind() {
        // Reading into a local and nulling the field first makes any repeated call fail with the
        // exception below.
        ShopOrdersFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        // Unbind views
        target.mRecyclerView = null;
        target.mTVNoOrders = null;
        target.mTVNoOrdersAdvantage = null;
        target.mBtnAdvantage = null;

        // The base binding is cleared only after this class's own fields.
        super.unbind();
    }
}
