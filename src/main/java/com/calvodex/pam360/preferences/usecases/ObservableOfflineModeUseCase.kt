/*
 * Relays the stored offline-mode flag into result but drops its first emission, so observers see
 * only later changes.
 */
package com.calvodex.pam360.preferences.usecases

import com.calvodex.pam360.core.preferences.SettingsPreferences
import javax.inject.Inject

class ObservableOfflineModeUseCase @Inject constructor(
    private val settingsPreferences: SettingsPreferences
) : MediatorUseCase<Unit, Boolean>() {

    override fun execute(parameters: Unit) {
        result.addSource(settingsPreferences.observableOfflineMode) {
            // isFirstCall starts true, so the first delivered value only clears the flag and never
            // reaches result.
            if (!isFirstCall) {
                result.value = it
                return@addSource
            }
            isFirstCall = false
        }
    }
}
