/*
 * Wires the icon, title, body and Play Store button fields of an AppUpdateCard by view id, and
 * nulls them on unbind so the card holds no views afterwards.
 */
package dk.elvotec.cphairport.app.home.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class AppUpdateCard_ViewBinding implements Unbinder {
    private AppUpdateCard target;

    public AppUpdateCard_ViewBinding(AppUpdateCard target, View source) {
        this.target = target;

        // A missing id or a view of the wrong class throws, naming the field in the message.
        target.mIVIcon = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'mIVIcon'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.textView_title, "field 'mTitle'", TextView.class);
        target.mText = Utils.findRequiredViewAsType(source, R.id.textView_body, "field 'mText'", TextView.class);
        target.mPlayStoreButton = Utils.findRequiredViewAsType(source, R.id.textView_goto_play_store_button, "field 'mPlayStoreButton'", Button.class);
    }

    @Override
    public void unbind() {
        AppUpdateCard target = this.target;
        // Only the first unbind succeeds; later calls throw IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIVIcon = null;
        target.mTitle = null;
        target.mText = null;
        target.mPlayStoreButton = null;
    }
}
