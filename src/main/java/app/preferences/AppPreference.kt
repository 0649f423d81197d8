package app.preferences

/** The app's settings, under the name that the personal form holds them by. */
typealias AppPreference = com.calvodex.pam360.core.preferences.SettingsPreferences
