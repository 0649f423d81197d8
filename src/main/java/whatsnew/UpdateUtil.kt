package whatsnew

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.calvodex.pam360.R
import com.calvodex.pam360.core.preferences.SettingsPreferences
import util.getAppVersionName

/** Home's prompts after an install: the version's news after an update, else the one-time enhance-security prompt. */
class UpdateUtil(private val activity: Activity, private val settingsPreferences: SettingsPreferences) {

    /** The news of this version, once; its second button asks for smart login. The version is remembered after it. */
    fun showVersionDifference(onAction: (WhatsNewAction) -> Unit) {
        val version = getAppVersionName(activity)
        settingsPreferences.currAppVersionName = version
        val message = WhatsNewManager.whatsNewMessages().getOrNull(version.versionToIndex()) ?: return
        AlertDialog.Builder(activity)
            .setTitle(R.string.whats_new_title)
            .setMessage(message)
            .setPositiveButton(R.string.common_button_text_ok) { _, _ -> onAction(WhatsNewAction.NONE) }
            .setNegativeButton(R.string.whats_new_smart_login) { _, _ -> onAction(WhatsNewAction.SETTINGS) }
            .show()
    }

    /** Recommends smart login once; confirming opens it. The installed version is remembered either way. */
    fun showEnhanceSecurityPrompt(activity: Activity, settingsPreferences: SettingsPreferences, onConfirm: () -> Unit) {
        settingsPreferences.currAppVersionName = getAppVersionName(activity)
        if (settingsPreferences.isEnhanceSecurityPromptShown) return
        settingsPreferences.isEnhanceSecurityPromptShown = true
        AlertDialog.Builder(activity)
            .setMessage(R.string.enhance_security_prompt_message)
            .setPositiveButton(R.string.whats_new_smart_login) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.common_button_text_cancel, null)
            .show()
    }
}
