package com.calvodex.pam360.ui

import com.calvodex.pam360.core.preferences.SettingsPreferences

/** The app's install states as home looks them up by their stored status. */
enum class AppBuildConfig(val installStatus: SettingsPreferences.AppInstallStatus) {
    UPDATED(SettingsPreferences.AppInstallStatus.UPDATED),
    FIRST_INSTALL(SettingsPreferences.AppInstallStatus.FIRST_INSTALL),
    NOTHING(SettingsPreferences.AppInstallStatus.NOTHING),
}
