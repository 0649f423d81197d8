package app.util2

import com.calvodex.pam360.core.preferences.SettingsPreferences

/** The app's security settings as the personal details sheet holds them. */
class SecurityHelper(val settingsPreferences: SettingsPreferences)
