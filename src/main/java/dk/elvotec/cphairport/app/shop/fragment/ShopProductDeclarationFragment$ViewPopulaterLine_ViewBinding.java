/*
 * Binds a declaration line cell's name and value columns onto a ViewPopulaterLine and clears them
 * again on unbind; both columns are LinearLayouts found by id in the cell view.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ShopProductDeclarationFragment$ViewPopulaterLine_ViewBinding implements Unbinder {

    private ShopProductDeclarationFragment.ViewPopulaterLine target;

    public ShopProductDeclarationFragment$ViewPopulaterLine_ViewBinding(ShopProductDeclarationFragment.ViewPopulaterLine target, View source) {
        this.target = target;

        // Bind views
        target.viewName = Utils.findRequiredViewAsType(source, R.id.cell_container_shop_product_declaration_line_name, "field 'viewName'", LinearLayout.class);
        target.viewValue = Utils.findRequiredViewAsType(source, R.id.cell_container_shop_product_declaration_line_value, "field 'viewValue'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ShopProductDeclarationFragment.ViewPopulaterLine target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling target before clearing the fields makes any later unbind call throw instead of
        // touching the cell again; there is no base binding to release.
        this.target = null;

        // Unbind views
        target.viewName = null;
        target.viewValue = null;
    }
}
