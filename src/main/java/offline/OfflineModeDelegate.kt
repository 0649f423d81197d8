package offline

import androidx.lifecycle.LiveData
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.preferences.usecases.ObservableOfflineModeUseCase

/**
 * The offline-mode switch that screens share: the stored setting, and its later changes as LiveData
 * (they arrive once the Application has registered the settings' change listener).
 */
class OfflineModeDelegate(
    val settingsPreferences: SettingsPreferences,
    observableOfflineModeUseCase: ObservableOfflineModeUseCase
) : OfflineModeController {
    val offlineModeLiveData: LiveData<Boolean> = observableOfflineModeUseCase.observer()

    init {
        observableOfflineModeUseCase.execute(Unit)
    }

    /** The settings, under the name that the account sheet reads. */
    val preferences: SettingsPreferences get() = settingsPreferences

    override val offlineMode: Boolean
        get() = settingsPreferences.offlineMode

    /** After the requests load: the app keeps no access-request data for offline use, so there is none left over to delete. */
    fun deleteUnusedPasswordRequestBlobs() = Unit

    fun invertOfflineMode() {
        settingsPreferences.offlineMode = !settingsPreferences.offlineMode
    }
}
