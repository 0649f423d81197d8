/*
 * Signs the user out and reports progress through LiveData. logoutAsync runs logout on the IO
 * dispatcher and returns the LiveData at once. logout posts LOADING. For a server-ended session it
 * wipes at once; otherwise it sends one JSON audit batch, asks the server to log out and wipes
 * only on success. performLogout reads the settings that must outlive the session, clears
 * preferences, databases and scheduled work, then writes those settings back, so the reads must
 * stay before the clears and the writes after them.
 */
package app.session

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkManager
import app.api.AuthApi
import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.db.OfflineAudit
import com.calvodex.pam360.data.model.AuditType
import com.calvodex.pam360.data.model.LogoutAuditBody
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.PassphrasePreferences
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.preferences.UserRolePreferences
import com.calvodex.pam360.util.NetworkState
import app.util.AppServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.PamNotificationManager
import whatsnew.ShortcutHelper

/**
 * Signs the user out: the logout audit with the stored offline audits, the server's logout, then
 * the local wipe. The body came from SuspendBodyRunner case 28, which stays out of the build.
 */
class LogoutManager(
    val authRepository: AuthApi,
    val loginPreferences: LoginPreferences,
    val settingsPreferences: SettingsPreferences,
    val passphrasePreferences: PassphrasePreferences,
    val userRolePreferences: UserRolePreferences,
    val personalPreferences: PersonalPreferences,
    val organizationPreferences: OrganizationPreferences,
    val appDatabase: AppDatabase,
    val appInMemoryDatabase: AppInMemoryDatabase,
    val jsonConverter: GsonUtil,
    val notificationHelper: PamNotificationManager,
    val shortcutHelper: ShortcutHelper
) : LogoutDelegate {

    override fun logoutAsync(context: Context, coroutineScope: CoroutineScope): LiveData<Any?> {
        val liveData = MutableLiveData<Any?>()
        // The caller's scope owns the job, so cancelling that scope stops a logout in progress;
        // postValue is used throughout because the work runs off the main thread.
        coroutineScope.launch(Dispatchers.IO) { logout(liveData, context) }
        return liveData
    }

    private suspend fun logout(loadState: MutableLiveData<Any?>, context: Context) {
        loadState.postValue(NetworkState.LOADING)
        // A session that the server ended is signed out here at once, as the sign-in screen does.
        if (loginPreferences.isSessionTerminated) {
            performLogout(context)
            loadState.postValue(NetworkState.SUCCESS)
            return
        }
        val audits = appDatabase.getOfflineDao().getAllAudits()
        val type = AuditType.LOGOUT
        val auditType = type.auditType
        val userFullName = loginPreferences.userFullName
        val userId = loginPreferences.userId
        val userLoginName = loginPreferences.userLoginName
        val reason = type.getReason()
        val orgId = organizationPreferences.orgId
        val operationType = type.operationType
        val body = LogoutAuditBody(auditType, userFullName, userId, operationType, orgId, reason, userLoginName)
        // The logout audit always comes first, followed by every stored offline audit in the order
        // the DAO returns them; with two stored audits the list holds three entries and is sent as
        // a three-element JSON array.
        val list = arrayListOf<Any>(body)
        for (audit in audits) {
            list.add(audit as OfflineAudit)
        }
        val json = jsonConverter.getGson().toJson(list)
        // Its result is not read: the server logout below runs whatever this call returns.
        authRepository.addAudit(json)
        val result = authRepository.logoutUser()
        // Only a SuccessResult leads to the wipe. An ApiError posts FAILED with its message and
        // code, and a NetworkFailure posts NETWORK_ERROR with an empty message when none is given.
        // Any other result posts nothing, leaving the last value as LOADING.
        if (result !is SuccessResult) {
            if (result is ApiError) {
                val state = NetworkState.FAILED
                state.message = result.message
                state.code = result.code
                loadState.postValue(state)
            } else if (result is NetworkFailure) {
                val state = NetworkState.NETWORK_ERROR
                state.message = result.message ?: ""
                loadState.postValue(state)
            }
        } else {
            performLogout(context)
            loadState.postValue(NetworkState.SUCCESS)
        }
    }

    /**
     * Clears the user's data and scheduled work, keeping the app-wide settings that survive a logout.
     */
    override suspend fun performLogout(context: Context) {
        // Snapshot the values that must survive; clearAll below would otherwise erase the UI mode,
        // stored app version, widget pin flags, self-signed server trust and privacy policy
        // acceptance.
        val loginPrefs = loginPreferences
        val settingsPrefs = settingsPreferences
        val uiMode = settingsPrefs.uiMode
        val versionName = settingsPrefs.currAppVersionName
        val isTrusted = loginPrefs.hasUserTrustedSelfSignedServer
        val fingerprint = loginPrefs.trustedServerFingerprint
        val isPrivacyPolicyAccepted = loginPrefs.isPrivacyPolicyAccepted
        val accessRequestPinCalled = settingsPrefs.accessRequestWidgetPinRequestCalled
        val smartLoginPinCalled = settingsPrefs.smartLoginWidgetPinRequestCalled
        // This cancels every WorkManager job and every notification of the app, not just ones tied
        // to the user.
        WorkManager.getInstance(context).cancelAllWork()
        notificationHelper.notificationManager.cancelAll()
        loginPrefs.clearAll()
        passphrasePreferences.clearAll()
        settingsPrefs.clearAll()
        userRolePreferences.clearAll()
        personalPreferences.clearAll()
        // Room's clearAllTables must not run on the main thread, and performLogout can also be
        // called directly, so the switch to IO is made here rather than relying on the caller.
        withContext(Dispatchers.IO) {
            appDatabase.clearAllTables()
            appInMemoryDatabase.clearAllTables()
        }
        val settingsAfter = settingsPreferences
        // The vault's key map preferences are cleared as well.
        context.getSharedPreferences("vault_keys_map_pref", 0).edit().clear().apply()
        // Restore the values kept from before the preferences were cleared.
        settingsAfter.uiMode = uiMode
        settingsAfter.currAppVersionName = versionName
        settingsAfter.accessRequestWidgetPinRequestCalled = accessRequestPinCalled
        settingsAfter.smartLoginWidgetPinRequestCalled = smartLoginPinCalled
        val loginAfter = loginPreferences
        loginAfter.hasUserTrustedSelfSignedServer = isTrusted
        loginAfter.trustedServerFingerprint = fingerprint
        loginAfter.isPrivacyPolicyAccepted = isPrivacyPolicyAccepted
        // Removes the entries kept under these two names in AppServices, after the preferences and
        // tables are gone.
        AppServices.deleteKey("pam_swift_key")
        AppServices.deleteKey("pam_personal_swift_key")
        // Shortcuts are refreshed last so they reflect the cleared state.
        shortcutHelper.refreshShortcuts(context)
    }
}
