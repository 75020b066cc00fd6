/*
 * Connects ShopProductDeclarationFragment to its layout after the base blur binding is set up. It
 * finds the declaration container by id, resolves the two row colors through ContextCompat, and
 * reads the two spacings as pixel sizes from the view's resources. unbind clears only the
 * container field, since the color and size ints hold no view. It throws if the bindings were
 * already cleared.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment_ViewBinding;

import butterknife.internal.Utils;

public class ShopProductDeclarationFragment_ViewBinding extends BaseBlurFragment_ViewBinding {

    private ShopProductDeclarationFragment target;

    public ShopProductDeclarationFragment_ViewBinding(ShopProductDeclarationFragment target, View source) {
        super(target, source);
        this.target = target;

        // Bind views
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.shop_product_declaration_container, "field 'mContainer'", LinearLayout.class);

        // Bind resources
        Context ctx = source.getContext();
        Resources res = ctx.getResources();

        target.mColorOdd = ContextCompat.getColor(ctx, R.color.black_opacity_30);
        target.mColorEven = ContextCompat.getColor(ctx, R.color.black_opacity_10);

        target.mDefaultSpacingHalf = res.getDimensionPixelSize(R.dimen.default_spacing_half);
        target.mDefaultSpacingDouble = res.getDimensionPixelSize(R.dimen.default_spacing_double);
    }

    @Override
    public void unbind() {
        ShopProductDeclarationFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling target before clearing the field makes any repeated unbind fail with the
        // exception above.
        this.target = null;

        // Unbind views
        target.mContainer = null;

        super.unbind();
    }
}
