/*
 * Connects the two text fields of ViewPopulaterAttribute to views in a source hierarchy, looking
 * them up by id, and clears them again on unbind.
 */
package dk.elvotec.cphairport.app.shop.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ViewPopulaterAttribute_ViewBinding implements Unbinder {

    private ViewPopulaterAttribute target;

    public ViewPopulaterAttribute_ViewBinding(ViewPopulaterAttribute target, View source) {
        this.target = target;

        // findRequiredViewAsType fails at once if the id is absent or the view is not a TextView,
        // so a layout without either id breaks here rather than at first use.
        target.header = Utils.findRequiredViewAsType(source, R.id.shop_product_attribute_header, "field 'header'", TextView.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.shop_product_attribute_text, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
        ViewPopulaterAttribute target = this.target;
        // Clearing target first makes a second unbind throw instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.header = null;
        target.text = null;
    }

}
