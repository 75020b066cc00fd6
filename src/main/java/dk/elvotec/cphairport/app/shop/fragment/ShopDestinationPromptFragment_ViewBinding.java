/*
 * Binds ShopDestinationPromptFragment's container and its yes and no buttons through Butter Knife,
 * on top of the fields bound by BaseBlurFragment_ViewBinding. unbind runs once: it detaches the
 * target, nulls the three views and then lets the base release its own.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment_ViewBinding;

public class ShopDestinationPromptFragment_ViewBinding
        extends BaseBlurFragment_ViewBinding
{
    private ShopDestinationPromptFragment target;

    public ShopDestinationPromptFragment_ViewBinding(ShopDestinationPromptFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws IllegalStateException naming the field if the id is missing or the
        // view is of another type.
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.shop_destination_prompt_container, "field 'mContainer'", ViewGroup.class);
        target.mBtnYes    = Utils.findRequiredViewAsType(source, R.id.shop_destination_prompt_button_yes, "field 'mBtnYes'", Button.class);
        target.mBtnNo     = Utils.findRequiredViewAsType(source, R.id.shop_destination_prompt_button_no, "field 'mBtnNo'", Button.class);
    }

    @Override
    public void unbind() {
        ShopDestinationPromptFragment target = this.target;

        // A second unbind fails here because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mContainer = null;
        target.mBtnYes    = null;
        target.mBtnNo     = null;

        super.unbind();
    }
}
