/*
 * Binds the three views of AdvantageHighlightCard by id, fills the card's fields with them, and
 * clears those fields again on unbind. Each lookup is required, so a layout that lacks any of
 * these ids, or has a view of the wrong type there, fails when the binding is created.
 */
package dk.elvotec.cphairport.app.advantage.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class AdvantageHighlightCard_ViewBinding implements Unbinder {
    private AdvantageHighlightCard target;

    public AdvantageHighlightCard_ViewBinding(AdvantageHighlightCard target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the source view or the view has
        // a different type; the quoted field name is used only in that error message.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.advantage_item_image, "field 'mImageView'", ImageView.class);
        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.advantage_item_title, "field 'mTVTitle'", TextView.class);
        target.mTVText = Utils.findRequiredViewAsType(source, R.id.advantage_item_text, "field 'mTVText'", TextView.class);
    }

    @Override
    public void unbind() {
        AdvantageHighlightCard target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mTVTitle = null;
        target.mTVText = null;
    }
}
