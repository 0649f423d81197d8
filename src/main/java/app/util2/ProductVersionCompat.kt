package app.util2

import com.calvodex.pam360.preferences.GeneralSettingsPreference
import com.calvodex.pam360.preferences.ServerPreferences
import com.calvodex.pam360.preferences.UserRolePreferences
import app.policy.NavigationPolicy

/**
 * What the vault server allows: the build number that the server reported when it was set, the
 * organisation's feature switches, and the signed-in user's role where a feature needs them.
 */
class ProductVersionCompat(
    val serverPreferences: ServerPreferences,
    override val userRolePreferences: UserRolePreferences,
    val generalSettingsPreference: GeneralSettingsPreference
) : NavigationPolicy {

    /** 0 until a server has been set, so that no build-gated feature shows before then. */
    override val buildNumber: Int
        get() = serverPreferences.buildNumber.toIntOrNull() ?: 0

    /** Off when the administrator has turned off quick unlock for the organisation. */
    val isSwiftLoginSupported: Boolean
        get() = generalSettingsPreference.isSwiftLoginEnabled

    /** Whether the organisation allows passwords to be kept for offline use. */
    val isVisibleForPlatform: Boolean
        get() = generalSettingsPreference.isOfflineEnabled

    /** The server pages its password listing for the device (GET_SYNCPASSWORD): every build that the sign-in accepts (6000+). */
    fun canSyncResourceList(): Boolean = buildNumber >= 6000

    override fun isPersonalSupported(): Boolean = generalSettingsPreference.isPersonalTabEnabled

    /** The search offers the personal page beside the enterprise one where personal passwords are on. */
    val isMultiTabSearchSupported: Boolean
        get() = isPersonalSupported()

    /** Whether the personal passphrase is sent URL-encoded in its header (servers that offer the personal search). */
    fun isCompatibleVersion(): Boolean = isMultiTabSearchSupported

    fun passphraseEncoding(): Boolean = isCompatibleVersion()

    /** The same, under the name that the personal search's view model passes to encodeUrlComponent. */
    fun getVersion(): Boolean = passphraseEncoding()

    /** The same, under the name that the personal download passes to deriveKey. */
    fun version(): Boolean = passphraseEncoding()

    /** The same, as the personal search's favourite step reads it. */
    fun shouldEncodeUrl(): Boolean = passphraseEncoding()

    fun supportsAdvancedSearch(): Boolean = isCompatibleVersion()

    /** Every server shows the personal form's password fields masked, with a toggle. */
    fun isPasswordViewUnsupported(): Boolean = false

    /** This build is the standard package, not a locked-down one, so quick unlock may be offered. */
    fun isPam360NotSecurePackageType(): Boolean = true

    /** Certificate and CSR management. */
    override fun isAdvancedOperationsSupported(): Boolean = generalSettingsPreference.isCertificateManagementEnabled

    /** The organisation's switches, among them the SSH-key one. */
    override fun getSshKeysPreferences(): GeneralSettingsPreference = generalSettingsPreference

    /** Whether personal passwords must follow the organisation's password policy. */
    fun isPasswordPolicySupported(): Boolean = generalSettingsPreference.enforcePersonalPasswordPolicy

    fun isAccessControlEnabled(): Boolean = userRolePreferences.isAccessControlEnabled

    fun canCreateCertificates(): Boolean =
        userRolePreferences.canPerformCertificateOperations && buildNumber >= 6200 && isAdvancedOperationsSupported()

    fun canCreateCsr(): Boolean = userRolePreferences.canPerformCsrOperations && buildNumber >= 6200 && isAdvancedOperationsSupported()
}
