/*
 * Wraps a SettingsPreferences instance in a public read-only property.
 */
package whatsnew

import com.calvodex.pam360.core.preferences.SettingsPreferences

class SettingsHolder(val settingsPreferences: SettingsPreferences)
