/*
 * Handles clicks on the Duo screen. Type 0 stops the web view and asks for confirmation before
 * cancelling the login, and any other type runs the owner's current cancelAction if one is set.
 */
package app.login.ui

import android.content.DialogInterface

import android.view.View
import com.calvodex.pam360.R
import app.dialog.AlertDialogHelper

class ActionClickListener(private val owner: DuoAuthFragment, private val actionType: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (actionType == 0) {
            owner.binding.webView.stopLoading()
            // Only the confirm choice calls the owner's cancelLogin.
            AlertDialogHelper.showAlertDialog(owner.requireContext(), owner.resources.getString(R.string.duo_web_auth_fragment_cancel_duo_alert_description), owner.resources.getString(R.string.duo_web_auth_fragment_cancel_duo_alert_title), false, null, owner.resources.getString(R.string.confirm_button_text), null, DialogInterface.OnClickListener { _, _ -> owner.cancelLogin() }, null, null, null)
        } else {
            owner.cancelAction?.invoke()
        }
    }
}
