package dk.elvotec.cphairport.app.shop.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dk.elvotec.cphairport.R;

/**
 * One row of the variant card: the name of a variant type (colour, size) and the current
 * variant's value for it. A tap lets the user pick another value.
 */
public class ShopProductVariantTypeCell extends ConstraintLayout {

    private final TextView mTVTitle;
    private final TextView mTVValue;
    private String type;

    public ShopProductVariantTypeCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cell_shop_product_variant_type, this, true);
        mTVTitle = findViewById(R.id.shop_product_variant_type_title);
        mTVValue = findViewById(R.id.shop_product_variant_type_value);
    }

    /**
     * @param type  the attribute name of the variant type
     * @param title its display name
     * @param value the current variant's value, or null
     */
    public void bind(String type, String title, String value) {
        this.type = type;
        mTVTitle.setText(title);
        mTVValue.setText(value);
    }

    public String getType() {
        return type;
    }
}
