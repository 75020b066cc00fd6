/*
 * Binds an address suggestion row by finding its text view and add button in the inflated cell and
 * resolving the separator color from the cell's context. Both views are required, so a cell layout
 * lacking either makes construction throw. Unbinding clears the two view fields and the target
 * reference, and a second unbind throws.
 */
package dk.elvotec.cphairport.app.common.view.places;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class GooglePlacesAddressSuggester$AddressSuggestionPopulater_ViewBinding implements Unbinder {

    private GooglePlacesAddressSuggester.AddressSuggestionPopulater target;

    public GooglePlacesAddressSuggester$AddressSuggestionPopulater_ViewBinding(GooglePlacesAddressSuggester.AddressSuggestionPopulater target, View source) {

        this.target = target;

        target.mTVText = Utils.findRequiredViewAsType(source, R.id.address_suggestion_text, "field 'mTVText'", TextView.class);
        target.mBtnAdd = Utils.findRequiredViewAsType(source, R.id.address_suggestion_add, "field 'mBtnAdd'", ImageButton.class);

        Context context = source.getContext();
        // Set during binding, so the populater's constructor can use mColorSeparator right after
        // ButterKnife.bind.
        target.mColorSeparator = ContextCompat.getColor(context, R.color.separator);
    }

    @Override
    public void unbind() {

        GooglePlacesAddressSuggester.AddressSuggestionPopulater target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mTVText = null;

        // mColorSeparator is a plain int and is left as it is.
        target.mBtnAdd = null;
    }
}
