/*
 * Shows one product attribute in a cell: the constructor passes the inflater and layout id to
 * CellPopulater, ButterKnife fills the two text views from the ids in their BindView annotations,
 * and bindAttribute copies the attribute's title and text into them.
 */
package dk.elvotec.cphairport.app.shop.view;

import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.shop.ShopProduct;

import populater.CellPopulater;

public class ViewPopulaterAttribute extends CellPopulater {

    @BindView(R.id.shop_product_attribute_header)
    TextView header;
    @BindView(R.id.shop_product_attribute_text)
    TextView text;

    public ViewPopulaterAttribute(LayoutInflater inflater, int layoutId) {
        super(inflater, layoutId);
    }

    /**
     * Both views must already be bound, since header and text stay null until the binding
     * constructor runs.
     */
    public void bindAttribute(ShopProduct.Attribute attribute) {
        header.setText(attribute.getTitle());
        text.setText(attribute.getText());
    }

}
