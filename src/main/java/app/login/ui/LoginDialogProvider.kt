/*
 * Returns one of two values for a SAML login fragment, chosen by the fixed action code: code 0
 * gives a non-cancelable ProgressDialog built on fragment.f0(), and any other code gives the login
 * URL built from the stored server URL.
 */
package app.login.ui

import android.app.Dialog
import android.app.ProgressDialog
import app.util.UrlUtils
import w.StringUtils

class LoginDialogProvider(
    private val fragment: SamlLoginFragment,
    private val action: Int
) : () -> Any {
    override fun invoke(): Any {
        return when (action) {
            0 -> {
                val dialog: Dialog = ProgressDialog(fragment.f0())
                dialog.setCancelable(false)
                dialog
            }
            else -> UrlUtils.appendPath(fragment.serverPreferences.serverUrl, (
                    if (fragment.productVersionCompat.buildNumber >= 5200
                        && fragment.organizationPreferences.isMspBuild
                    ) {
                        // On build 5200 or later with an MSP build, the logged-in organization URL
                        // name is joined under "/"; otherwise the fixed "/PassTrixMain.cc" path is
                        // appended.
                        StringUtils.joinPath(
                            "/",
                            fragment.organizationPreferences.loggedInOrgUrlName
                        )
                    } else
                        "/PassTrixMain.cc"
                    ))
        }
    }
}
