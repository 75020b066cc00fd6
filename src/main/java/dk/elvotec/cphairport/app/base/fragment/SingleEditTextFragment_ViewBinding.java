/*
 * Binds SingleEditTextFragment's title, error label, card, EditText and action button after the
 * BaseBlurFragment bindings, and resolves the error and regular text colors. The five views are
 * required, so a layout that lacks one of them fails in the constructor. unbind clears these
 * fields and then the superclass fields, and it throws if called a second time.
 */
package dk.elvotec.cphairport.app.base.fragment;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CardLayout;

import butterknife.internal.Utils;

public class SingleEditTextFragment_ViewBinding extends BaseBlurFragment_ViewBinding {
    private SingleEditTextFragment target;

    public SingleEditTextFragment_ViewBinding(SingleEditTextFragment target, View source) {
        super(target, source);
        this.target = target;

        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.single_edit_text_title, "field 'mTVTitle'", TextView.class);
        target.mTVError = Utils.findRequiredViewAsType(source, R.id.single_edit_text_error, "field 'mTVError'", TextView.class);
        target.mEditTextCard = Utils.findRequiredViewAsType(source, R.id.single_edit_text_card, "field 'mEditTextCard'", CardLayout.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.single_edit_text_edit_text, "field 'mEditText'", EditText.class);
        target.mBtnAction = Utils.findRequiredViewAsType(source, R.id.single_edit_text_button_action, "field 'mBtnAction'", TextView.class);

        Context context = source.getContext();
        // ContextCompat.getColor turns the resource ids into color ints once, and
        // updateActionState and EditTextCallback.onError then apply those ints directly to the
        // EditText.
        target.mTextColorError = ContextCompat.getColor(context, R.color.achtung_rot);
        target.mTextColorRegular = ContextCompat.getColor(context, R.color.cph_blue);
    }

    @Override
    public void unbind() {
        SingleEditTextFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any repeat unbind hit the check above.
        this.target = null;

        target.mTVTitle = null;
        target.mTVError = null;
        target.mEditTextCard = null;
        target.mEditText = null;
        target.mBtnAction = null;

        super.unbind();
    }
}
