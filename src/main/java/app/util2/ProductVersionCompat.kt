package app.util2

import com.calvodex.pam360.preferences.ServerPreferences
import com.calvodex.pam360.preferences.UserRolePreferences

/**
 * What the vault server's build allows: the build number that the server reported when it was set,
 * with the signed-in user's role where a feature needs both.
 */
class ProductVersionCompat(val serverPreferences: ServerPreferences, val userRolePreferences: UserRolePreferences) {

    /** 0 until a server has been set, so that no build-gated feature shows before then. */
    val buildNumber: Int
        get() = serverPreferences.buildNumber.toIntOrNull() ?: 0

    fun isAccessControlEnabled(): Boolean = userRolePreferences.isAccessControlEnabled

    fun canCreateCertificates(): Boolean = userRolePreferences.canPerformCertificateOperations && buildNumber >= 6200

    fun canCreateCsr(): Boolean = userRolePreferences.canPerformCsrOperations && buildNumber >= 6200
}
