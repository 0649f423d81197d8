package app.policy

import com.calvodex.pam360.preferences.GeneralSettingsPreference
import com.calvodex.pam360.preferences.UserRolePreferences

/** What decides the navigation menu's items: the user's role, the server's build and the organisation's switches. */
interface NavigationPolicy {
    val userRolePreferences: UserRolePreferences
    val buildNumber: Int
    fun getSshKeysPreferences(): GeneralSettingsPreference
    fun isAdvancedOperationsSupported(): Boolean
    fun isPersonalSupported(): Boolean
}
