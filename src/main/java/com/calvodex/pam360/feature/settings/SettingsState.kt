package com.calvodex.pam360.feature.settings

/** Where a smart login stands: idle, sending the scanned token, refused, done, or ending the screen. */
sealed class SettingsState {
    object IDLE : SettingsState()
    object LOADING : SettingsState()
    object ERROR : SettingsState()
    object SUCCESS : SettingsState()
    class EXIT(val isSuccess: Boolean) : SettingsState()
}
