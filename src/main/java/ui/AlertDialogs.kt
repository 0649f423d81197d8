package ui

import android.content.Context
import android.view.View
import app.dialog.AlertDialogHelper

/** A question with OK and Cancel; each way of closing it runs its callback. */
fun showAlertDialog(
    context: Context,
    message: String,
    view: View? = null,
    onPositiveClick: () -> Unit = {},
    onNegativeClick: () -> Unit = {},
    onCancel: () -> Unit = {}
) = AlertDialogHelper.createAlertDialog(
    context, message, view = view,
    onPositiveButtonClicked = { _, _ -> onPositiveClick() },
    negativeClickListener = { _, _ -> onNegativeClick() },
    onCancelListener = { onCancel() }
).show()
