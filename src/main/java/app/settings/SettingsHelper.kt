package app.settings

import android.content.Intent
import androidx.fragment.app.Fragment
import com.calvodex.pam360.feature.settings.SettingsActivity

/** The settings screen's way into smart login: the scanner page of the settings activity. */
class SettingsHelper(val fragment: Fragment) {
    /** The settings screen, under the name the logout's result handler reads. */
    val owner: Fragment get() = fragment

    fun launchLogin() {
        fragment.startActivity(Intent(fragment.requireContext(), SettingsActivity::class.java).putExtra("passphrase_intent_key", "qr_scanner"))
    }
}
