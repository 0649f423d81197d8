package app.dialogs

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.dialog.AlertDialogHelper

/** A dialog with [message] as its title over [customView], which brings its own buttons. */
fun createDialog(context: Context, message: String, customView: View): AlertDialog.Builder =
    AlertDialog.Builder(context).setTitle(message).setView(customView)

/** A message with OK. */
fun showDialog(context: Context, message: String, title: String? = null): AlertDialog =
    AlertDialogHelper.showAlertDialog(context, message, title)
