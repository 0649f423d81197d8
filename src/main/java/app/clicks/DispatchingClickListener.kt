/*
 * Runs one of many click actions, chosen by the integer kind given at construction, so one
 * listener class serves many screens. Each branch first casts target with `as` to the type its
 * kind expects, so a mismatched pair throws ClassCastException on the click, and callers must pair
 * each kind with its matching target. The actions include finishing screens, opening the system's
 * settings page for this app, retrying loads, showing search after logging an analytics event,
 * toggling password masking and confirming SAML logout or skip.
 */
package app.clicks

import android.content.Intent
import android.net.Uri
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.core.net.toUri
import app.analytics.AnalyticsTracker
import app.certs.CertsFragment
import app.csr.CsrFragment
import app.dialog.ActionDialogFragment
import app.helpsite.HelpSiteDialogFragment
import app.listing.ListingFragment
import app.login.ui.LoginFragment
import app.login.ui.SamlLoginFragment
import app.resourcegroups.ResourceGroupsFragment
import app.ui.lambda.SshKeysFragment
import app.dialog.AlertDialogHelper
import app.footer.FooterAdapter
import app.util.showKeyboard
import app.views.SwitchItemView
import app.web.WebFragment
import com.calvodex.pam360.R
import com.calvodex.pam360.core.zennonix.Search
import com.calvodex.pam360.ui.remoteSession.RemoteSessionActivity
import com.calvodex.pam360.ui.login.LoginActivity
import com.zoho.apptics.crash.AppticsNonFatals
import com.zoho.apptics.feedback.ui.IZAFeedbackDiagnosticsActivity
import com.zoho.apptics.feedback.ui.IZAImageAnnotationActivity
import com.zoho.apptics.ui.AppticsAnalyticsSettingsActivity
import j.f_2
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref
import uc.t_2

class DispatchingClickListener(private val target: Any, private val kind: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            21 -> {
                target as LoginActivity
                // Opens the system's details page for this app's own package, addressed by a
                // "package" URI built from the activity's package name.
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.data = Uri.fromParts("package", target.packageName, null)
                target.startActivity(intent)
            }
            20 -> {
                target as HelpSiteDialogFragment
                val viewModel = target.viewModel
                viewModel.reload()
            }
            19 -> {
                target as IZAImageAnnotationActivity
                target.finish()
            }
            18 -> {
                target as IZAFeedbackDiagnosticsActivity
                target.finish()
            }
        17 -> (target as ActionDialogFragment).onPrimaryAction()
            // A null element makes the click do nothing; a non-null element of another type
            // throws.
            16 -> ((target as Ref.ObjectRef<*>).element as f_2?)?.dismiss()
            15 -> {
                target as t_2
                target.apply {
                    // With no f the whole branch returns early; the selection end is read before
                    // the transformation changes so it can be put back afterwards.
                    val selectionEnd = f?.selectionEnd ?: return@apply
                    // A password transformation means the text is masked, so the click unmasks it;
                    // any other transformation, or none, gets masked.
                    if (f != null && f?.transformationMethod is PasswordTransformationMethod) {
                        f.transformationMethod = null
                    } else {
                        f.transformationMethod = PasswordTransformationMethod.getInstance()
                    }

                    // A negative selection end means there is no selection, so it is not passed
                    // back to setSelection.
                    if(selectionEnd >= 0) {
                        f.setSelection(selectionEnd)
                    }

                    p()
                }
            }
            14 -> {
                target as uc.i_2
                target.t()
            }
            13 -> {
                target as uc.c_2
                // If i is null nothing runs, p included.
                target.i?.apply {
                    apply {
                        text?.clear()
                    }
                    target.p()
                }

            }
            12 -> {
                target as SshKeysFragment
                // log search
                val search = Search.SSH_KEYS
                // Kinds 12, 9 and 5 share this shape: log a Search event named after the Search
                // entry with an empty property map, then show the search bar.
                val map = HashMap<String, String>()
                AnalyticsTracker.logEvent(search.name, "Search", map)
                target.setSearchVisible(true)
            }
            11 -> {
                target as SamlLoginFragment
                // A logged-in user is asked to confirm logout; otherwise an alert about skipping
                // SAML is shown, and its confirm callback runs skipSaml.
                if (target.loginPreferences.isLoggedIn) {
                    AlertDialogHelper.showLogoutDialog(target.requireContext()) { _, _ -> target.logout() }
                } else {
                    val context = target.requireContext()
                    val message = target.resources.getString(R.string.saml_fragment_skip_saml_alert_description)
                    val title = target.resources.getString(R.string.saml_fragment_skip_saml_alert_title)
                    val positive = target.resources.getString(R.string.confirm_button_text)
                    AlertDialogHelper.showAlertDialog(context, message, title, false, null, positive, null, { _, _ -> target.skipSaml() }, null, null, null)
                }
            }
            9 -> {
                target as CsrFragment
                val search = Search.CSR
                val map = HashMap<String, String>()
                AnalyticsTracker.logEvent(search.name, "Search", map)
                target.setSearchVisible(true)
            }
            8 -> {
                target as SwitchItemView
                val listener = target.switchView
                // Forwards the row's click to its switch, so tapping anywhere on the item acts
                // like tapping the switch.
                listener.performClick()
            }
            7 -> {
                target as ResourceGroupsFragment
                target.requireActivity().q().c()
            }
            6 -> {
                target as WebFragment
                target.requireActivity().finish()
            }
            5 -> {
                target as CertsFragment
                val search = Search.CERTIFICATES
                val map = HashMap<String, String>()
                AnalyticsTracker.logEvent(search.name, "Search", map)
                target.setSearchVisible(true)
            }
            4 -> {
                target as Function0<*>
                target.invoke()
            }
            3 -> {
                target as RemoteSessionActivity
                val webView = target.binding.webView
                showKeyboard(webView)
            }
            2 -> {
                target as FooterAdapter
                target.retry()
            }
            1 -> {
                target as ListingFragment
                target.viewModel.retry()
            }
            0 -> {
                target as QrLoginFragment
                target.requireActivity().q().c()
            }
            else -> {
                // Every kind without its own branch, 10 included, lands here.
                target as AppticsAnalyticsSettingsActivity
                target.finish()
            }
        }
    }
}
