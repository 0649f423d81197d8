package app.login.ui

import android.content.DialogInterface

/** The privacy consent's buttons: 0 accepts the policy (kept), 1 rejects it and closes the app. */
class PrivacyConsentClickListener(private val fragment: PrivacyPolicyDialogFragment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.loginPreferences.isPrivacyPolicyAccepted = kind == 0
        if (kind != 0) fragment.requireActivity().finishAffinity()
    }
}
