package offline

import androidx.lifecycle.LiveData
import com.calvodex.pam360.core.preferences.SettingsPreferences

/**
 * The offline-mode switch that screens share: the stored setting, and its changes as LiveData (they
 * arrive once the Application has registered the settings' change listener).
 */
class OfflineModeDelegate(val settingsPreferences: SettingsPreferences) {

    val offlineMode: Boolean
        get() = settingsPreferences.offlineMode

    val offlineModeLiveData: LiveData<Boolean>
        get() = settingsPreferences.observableOfflineMode

    fun invertOfflineMode() {
        settingsPreferences.offlineMode = !settingsPreferences.offlineMode
    }
}
