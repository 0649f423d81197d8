/*
 * Builds the app's AlertDialogs on the AppCompat builder. createAlertDialog is the core:
 * showAlertDialog and showLogoutDialog go through it, so they share its button defaults.
 * buildAlertDialog hands back an unbuilt builder for a dialog fragment. showConfirmation and
 * createProgressDialog build their own dialogs without those defaults.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calvodex.pam360.R

/**
 * The app's dialogs: a message with an optional title and buttons. A listener given without its button's
 * text gets the common text (OK for the positive, Cancel for the negative button).
 */
object AlertDialogHelper {

    /**
     * Every dialog made here has a positive button, even when no text or listener is given; for
     * example, createAlertDialog(context, "Saved") gives a cancelable message with OK alone. A
     * button with a null listener still dismisses the dialog.
     */
    fun createAlertDialog(
        context: Context,
        message: String?,
        title: String? = null,
        isCancelable: Boolean = true,
        view: View? = null,
        positiveButtonText: String? = null,
        negativeButtonText: String? = null,
        onPositiveButtonClicked: DialogInterface.OnClickListener? = null,
        negativeClickListener: DialogInterface.OnClickListener? = null,
        onCancelListener: DialogInterface.OnCancelListener? = null,
        onShowListener: DialogInterface.OnShowListener? = null
    ): AlertDialog {
        val builder = AlertDialog.Builder(context).setMessage(message).setTitle(title).setCancelable(isCancelable).setView(view)
            .setPositiveButton(positiveButtonText ?: context.getString(R.string.common_button_text_ok), onPositiveButtonClicked)
            .setOnCancelListener(onCancelListener)
        // A negative button appears when either its text or its listener is given. A listener
        // alone gets the Cancel text; neither leaves the dialog with one button.
        if (negativeButtonText != null || negativeClickListener != null) {
            builder.setNegativeButton(negativeButtonText ?: context.getString(R.string.common_button_text_cancel), negativeClickListener)
        }
        // The on-show listener is set on the built dialog, because the builder has no setter for
        // it; it runs each time the dialog is shown, after its buttons exist.
        return builder.create().apply { setOnShowListener(onShowListener) }
    }

    /** The builder of a dialog fragment's dialog; a button shows only when it has text. */
    fun buildAlertDialog(
        context: Context,
        message: String?,
        title: String?,
        positiveButtonText: String?,
        negativeButtonText: String?,
        onPositiveButtonClicked: DialogInterface.OnClickListener?,
        negativeClickListener: DialogInterface.OnClickListener?,
        view: View?
    ): AlertDialog.Builder = AlertDialog.Builder(context).setMessage(message).setTitle(title).setView(view)
        .setPositiveButton(positiveButtonText, onPositiveButtonClicked).setNegativeButton(negativeButtonText, negativeClickListener)

    /**
     * The dialog is shown before it is returned, so the caller keeps it only to dismiss it or
     * reach its buttons.
     */
    fun showAlertDialog(
        context: Context,
        message: String?,
        title: String? = null,
        isCancelable: Boolean = true,
        view: View? = null,
        positiveButtonText: String? = null,
        negativeButtonText: String? = null,
        onPositiveButtonClicked: DialogInterface.OnClickListener? = null,
        negativeClickListener: DialogInterface.OnClickListener? = null,
        onCancelListener: DialogInterface.OnCancelListener? = null,
        onShowListener: DialogInterface.OnShowListener? = null
    ): AlertDialog = createAlertDialog(
        context, message, title, isCancelable, view, positiveButtonText, negativeButtonText, onPositiveButtonClicked,
        negativeClickListener, onCancelListener, onShowListener
    ).apply { show() }

    /** A confirmation with its two buttons named by the caller. */
    fun showConfirmation(
        context: Context,
        description: String,
        cancelText: String,
        confirmText: String,
        onCancel: DialogInterface.OnClickListener? = null,
        onConfirm: DialogInterface.OnClickListener? = null,
        onCancelListener: DialogInterface.OnCancelListener? = null,
        onDismiss: DialogInterface.OnDismissListener? = null
    ): AlertDialog = AlertDialog.Builder(context).setMessage(description)
        .setNegativeButton(cancelText, onCancel).setPositiveButton(confirmText, onConfirm)
        .setOnCancelListener(onCancelListener).setOnDismissListener(onDismiss).show()

    /** Asks before signing out; onLogout runs on the sign-out button. */
    fun showLogoutDialog(context: Context, onLogout: DialogInterface.OnClickListener): AlertDialog = showAlertDialog(
        context, context.getString(R.string.logout_confirmation_message), positiveButtonText = context.getString(R.string.logout_button_text),
        negativeButtonText = context.getString(R.string.common_button_text_cancel), onPositiveButtonClicked = onLogout
    )

    /** A message beside a spinning progress bar, not dismissed by a touch outside it. */
    fun createProgressDialog(context: Context, message: String, onCancelListener: DialogInterface.OnCancelListener? = null): AlertDialog {
        // 24 dp in pixels, truncated: at density 2.0 this is 48 px, and at 1.5 it is 36 px.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        // The layout keeps LinearLayout's default horizontal orientation, so the bar and the
        // message sit side by side.
        val content = LinearLayout(context).apply {
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            // Only the message's left edge is padded, which sets the gap between the bar and the
            // text.
            addView(TextView(context).apply { text = message; setPadding(padding, 0, 0, 0) })
        }
        // A touch outside does not dismiss this dialog, but the back key still cancels it and runs
        // onCancelListener. The dialog is returned unshown.
        return AlertDialog.Builder(context).setView(content).setOnCancelListener(onCancelListener).create()
            .apply { setCanceledOnTouchOutside(false) }
    }
}
