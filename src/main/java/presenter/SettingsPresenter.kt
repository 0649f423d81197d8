package presenter

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.login.ui.PassphraseFragment

/** What the settings screen opens in its container: the passphrase reset. */
class SettingsPresenter(private val activity: FragmentActivity) {
    fun launchResetPassphraseFragment(containerId: Int) {
        activity.supportFragmentManager.beginTransaction()
            .replace(containerId, PassphraseFragment().apply { arguments = bundleOf("arg_passphrase_reset_event" to true) })
            .commit()
    }
}
