package offline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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

    /** Signals that the lists should load again (the search's column changed, a group list reloaded). */
    private val refreshEvent = MutableLiveData<Any?>()

    fun getRefreshEvent(): MutableLiveData<Any?> = refreshEvent

    /** The offline switch as the settings' older result handler reaches it (LoginResultHandler 0). */
    fun getOfflineState() = this

    /** Hands the lists' refresh signal on, as after the offline mode changed. */
    fun baseBindInChecked(value: Any?) {
        refreshEvent.value = value
    }

    /** The settings, under the name that the account sheet reads. */
    val preferences: SettingsPreferences get() = settingsPreferences

    /** The offline mode as it changes, under the name that the personal search page observes. */
    fun observeOfflineMode(): LiveData<Boolean> = offlineModeLiveData

    override val offlineMode: Boolean
        get() = settingsPreferences.offlineMode

    /** After the requests load: the app keeps no access-request data for offline use, so there is none left over to delete. */
    fun deleteUnusedPasswordRequestBlobs() = Unit

    fun invertOfflineMode() {
        settingsPreferences.offlineMode = !settingsPreferences.offlineMode
    }
}
