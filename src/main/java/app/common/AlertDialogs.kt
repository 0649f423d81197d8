package app.common

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.calvodex.pam360.R

/**
 * A dialog with a title, an optional view and up to three buttons; a button whose listener is given
 * without text gets the common text (OK, Cancel).
 */
fun Context.showAlertDialog(
    title: String? = null,
    message: String? = null,
    canceledOnTouchOutside: Boolean = true,
    view: View? = null,
    positiveButtonText: String? = null,
    negativeButtonText: String? = null,
    positiveButtonListener: (() -> Unit)? = null,
    negativeButtonListener: (() -> Unit)? = null,
    neutralButtonListener: (() -> Unit)? = null,
): AlertDialog {
    val builder = AlertDialog.Builder(this).setTitle(title).setMessage(message).setView(view)
        .setPositiveButton(positiveButtonText ?: getString(R.string.common_button_text_ok)) { _, _ -> positiveButtonListener?.invoke() }
    if (negativeButtonText != null || negativeButtonListener != null) {
        builder.setNegativeButton(negativeButtonText ?: getString(R.string.common_button_text_cancel)) { _, _ -> negativeButtonListener?.invoke() }
    }
    if (neutralButtonListener != null) {
        builder.setNeutralButton(getString(R.string.common_button_text_cancel)) { _, _ -> neutralButtonListener() }
    }
    return builder.create().apply {
        setCanceledOnTouchOutside(canceledOnTouchOutside)
        show()
    }
}

/** Whether a sheet or dialog of [type] is up already, so a quick second tap opens no second one. */
fun androidx.fragment.app.FragmentManager.isDialogFragmentShowing(type: kotlin.reflect.KClass<out androidx.fragment.app.Fragment>): Boolean =
    app.util.AvatarUtils.isFragmentShown(this, type)
