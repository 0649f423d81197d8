/*
 * Routes a dialog cancel to one of several screens, choosing the action by kind and casting target
 * to the type that kind expects. Most kinds reset a prompt flag or clear a LiveData value. A
 * target of the wrong type fails with ClassCastException, and only when the dialog is cancelled.
 */
package app.certs

import android.content.DialogInterface
import com.calvodex.pam360.util.NetworkState
import app.login.ui.PassphraseFragment
import app.login.ui.SamlLoginFragment
import app.listeners.AccountDetailsViewModel
import app.formvalidation.PersonalAccountsAddFragment
import app.ui.lambda.SshKeysFragment
import app.csr.CsrFragment
import app.util2.clearLiveDataValue
import app.paging.ItemAtEndAction
import ui.personal.details.PersonalDetailsViewModel
import yj.l

class DialogCancelListener(private val kind: Int, private val target: Any) : DialogInterface.OnCancelListener {

    /** The form that most callers use: the target first. */
    constructor(target: Any, kind: Int) : this(kind, target)

    override fun onCancel(dialog: DialogInterface) {
        when (kind) {
            0 -> (target as CertsFragment).offlineModePromptShowing = false
            1 -> (target as CsrFragment).offlineModePromptShowing = false
            2 -> {
                val fragment = target as PassphraseFragment
                fragment.viewModel.javaClass
            }
            3 -> (target as SamlLoginFragment).viewModel.loginState.value = NetworkState.NOTHING
            4 -> (target as SshKeysFragment).isOfflineModePromptShowing = false
            5 -> clearLiveDataValue((target as AccountDetailsViewModel).passwordStatusState)
            6 -> (target as PersonalAccountsAddFragment).backPressPromptShown = false
            7 -> clearLiveDataValue((target as PersonalDetailsViewModel).passwordState)
            8 -> (target as ItemAtEndAction).invoke()
            else -> {
                // For any kind not listed above, stores nonSupportedUpdateAlertCancelled as true
                // through edit().apply(), then calls l.g with the target's c.
                val data = target as yj.f_2
                l.a.g().edit().putBoolean("nonSupportedUpdateAlertCancelled", true).apply()
                l.g(data.c, yj.k.NON_SUPPORTED_UPDATED_ALERT_IGNORED)
            }
        }
    }
}
