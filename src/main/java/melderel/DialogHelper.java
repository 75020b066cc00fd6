/*
 * Shows an AlertDialog with an HTML message, an OK button and an optional Cancel button; each
 * button dismisses the dialog and then runs its own Refreshable when one is given. Button labels
 * are translated on first use and kept in static fields for later dialogs.
 */
package melderel;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import app.translations.Translations;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.util.Refreshable;

public abstract class DialogHelper {

    private static String okLabel;
    private static String cancelLabel;

    /**
     * Dismisses before refreshing; with a null action the button only dismisses.
     */
    private static void onOkClicked(final Refreshable refreshable, final DialogInterface dialogInterface, final int whichButton) {
        dialogInterface.dismiss();
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    /**
     * Works the same way as the OK handler; showDialog passes the cancel action in here.
     */
    private static void onCancelClicked(final Refreshable okChainedAction,
                                        final DialogInterface dialogInterface, final int whichButton) {
        dialogInterface.dismiss();
        if (okChainedAction != null) {
            okChainedAction.refresh();
        }
    }

    public static void showDialog(final Activity callerActivity, final String title,
                                  final String message, final boolean cancelButton,
                                  final Refreshable okChainedAction,
                                  final Refreshable cancelChainedAction) {
        // A null message shows nothing and runs no action.
        if (message == null) { return; }
        if (okLabel == null) {
            okLabel = Translations.getInstance().translateResource(R.string.dialog_ok_key,
                    R.string.dialog_ok);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(callerActivity, R.style.AlertDialogStyle);
        // Not cancelable, so back presses and outside touches do not close it; only its buttons
        // do.
        builder.setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(okLabel, (dialogInterface, i) -> onOkClicked(okChainedAction, dialogInterface, i))
                .setCancelable(false);

        if (cancelButton) {
            // The cancel label is translated only the first time a dialog asks for the Cancel
            // button.
            if (cancelLabel == null) {
                cancelLabel = Translations.getInstance().translateResource(R.string.dialog_cancel_key,
                        R.string.dialog_cancel);
            }
            builder.setNegativeButton(cancelLabel, (dialogInterface, i ) ->
                onCancelClicked(cancelChainedAction, dialogInterface, i) );
        }
        builder.show();
    }

    public static void showMessageDialog(final Activity callerActivity, final String message,
                                         final boolean cancelButton,
                                         final Refreshable okChainedAction) {
        // Passes no title and no cancel action, so a Cancel button, if shown, only dismisses.
        showDialog(callerActivity, null, message, cancelButton, okChainedAction, null);
    }

}
