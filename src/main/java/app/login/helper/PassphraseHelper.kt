package app.login.helper

import android.app.Activity
import android.content.Intent
import app.login.PassphraseMode
import app.login.ui.PassphraseFragment
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.PassphrasePreferences
import com.calvodex.pam360.ui.login.LoginActivity

/**
 * What follows the passphrase step: home after a sign-in, or back to the screen that asked again
 * (revalidation). A shortcut's destination is handed on to home.
 */
class PassphraseHelper(
    val fragment: PassphraseFragment,
    private val passphrasePreferences: PassphrasePreferences,
    private val loginPreferences: LoginPreferences
) {

    /** The passphrase was set or proved: failed attempts are forgotten, then the step ends. */
    fun complete() {
        passphrasePreferences.resetFailedAttempts()
        val mode = fragment.viewModel.mode
        // A reset (from settings) returns to the screen below, as a revalidation does.
        proceed(mode == PassphraseMode.REVALIDATE || mode == PassphraseMode.SMART_LOGIN_REVALIDATE || mode == PassphraseMode.RESET)
    }

    fun proceed(isRevalidation: Boolean) {
        val activity = fragment.requireActivity()
        if (!loginPreferences.isLoggedIn) {
            // Signed out from this step: the sign-in steps start again.
            activity.startActivity(Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        } else if (isRevalidation && activity.intent.getStringExtra("shortcut_destination") == null) {
            activity.setResult(Activity.RESULT_OK)
        } else {
            // Home, by its name (a shortcut's revalidation too: its destination goes on).
            val home = Intent().setClassName(activity, HOME_ACTIVITY)
            activity.intent.getStringExtra("shortcut_destination")?.let { home.putExtra("shortcut_destination", it) }
            activity.startActivity(home)
        }
        activity.finish()
    }

    companion object {
        const val HOME_ACTIVITY = "com.calvodex.pam360.ui.MainActivity"
    }
}
