/*
 * Builds alert dialogs that cannot be cancelled, so the user has to choose a button. The dismiss
 * dialog has only an OK button that runs onDismiss. The retry dialog shows a title and message
 * from the caller, and its retry and dismiss buttons run the matching callbacks.
 */
package app.consent.ui

import android.content.Context
import androidx.appcompat.app.AlertDialog
import dk.elvotec.cphairport.R

internal fun createDismissDialog(context: Context, onDismiss: () -> Unit): AlertDialog =
    AlertDialog.Builder(context)
        .setCancelable(false)
        .setTitle(R.string.dismiss_dialog_title)
        .setMessage(R.string.dismiss_dialog_message)
        .setPositiveButton(android.R.string.ok) { di, i ->
            onDismiss()
        }
        .create()

internal fun createRetryDialog(
    context: Context,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    title: String,
    message: String
): AlertDialog =
    AlertDialog.Builder(context)
        .setCancelable(false)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.retry_button) { di, i ->
            onRetry()
        }
        .setNegativeButton(R.string.dismiss_button) { di, i ->
            onDismiss()
        }
        .create()
