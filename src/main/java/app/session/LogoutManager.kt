package app.session

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.PassphrasePreferences
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.preferences.UserRolePreferences
import concurrency.CoroutineLauncher
import app.serialization.dispatch.DispatcherProvider
import dao.ResourceDaoTask
import executors.CancelTask
import notifications.NotificationHelper
import notifications.NotificationSetup
import queries.QueryBlock
import scheduling.IoDispatcher
import scopes.ManagedScope
import app.util.AppServices
import session.SessionHooks
import whatsnew.ShortcutHelper
import support.CornerShape
import support.CoroutineUtils
import support.WorkOperations
import app.telnovan.SuspendBodyRunner
import vault.EntryPredicate
import vault.VaultKeyStore
import work.WorkScheduler

/**
 * build() maps the twelve fields, in order, to the four corners, four corner sizes and four edges;
 * each field must hold the type it is cast to there, or hold null.
 */
class LogoutManager {
    @JvmField var topLeftCorner: Any? = null
    @JvmField var loginPreferences: Any? = null
    @JvmField var settingsPreferences: Any? = null
    @JvmField var passphrasePreferences: Any? = null
    @JvmField var topLeftCornerSize: Any? = null
    @JvmField var userRolePreferences: Any? = null
    @JvmField var personalPreferences: Any? = null
    @JvmField var database: Any? = null
    @JvmField var notificationHelper: Any? = null
    @JvmField var vaultKeyStore: Any? = null
    @JvmField var bottomEdge: Any? = null
    @JvmField var shortcutHelper: Any? = null

    constructor() {
        // Defaults: round corners, zero sizes, and edges whose appendEdge draws a straight line.
        topLeftCorner = RoundCorner()
        loginPreferences = RoundCorner()
        settingsPreferences = RoundCorner()
        passphrasePreferences = RoundCorner()
        topLeftCornerSize = FixedCornerSize(0.0f)
        userRolePreferences = FixedCornerSize(0.0f)
        personalPreferences = FixedCornerSize(0.0f)
        database = FixedCornerSize(0.0f)
        notificationHelper = ServiceFactory(0)
        vaultKeyStore = ServiceFactory(0)
        bottomEdge = ServiceFactory(0)
        shortcutHelper = ServiceFactory(0)
    }

    /**
     * This constructor leaves every field null; performLogout then fails on its non-null casts.
     */
    constructor(mode: Int)

    fun build(): ShapeModel {
        val model = ShapeModel(0)
        model.topLeftCorner = topLeftCorner as CornerShape?
        model.topRightCorner = loginPreferences as CornerShape?
        model.bottomRightCorner = settingsPreferences as CornerShape?
        model.bottomLeftCorner = passphrasePreferences as CornerShape?
        model.topLeftCornerSize = topLeftCornerSize as CornerSizing?
        model.topRightCornerSize = userRolePreferences as CornerSizing?
        model.bottomRightCornerSize = personalPreferences as CornerSizing?
        model.bottomLeftCornerSize = database as CornerSizing?
        model.topEdge = notificationHelper as ServiceFactory?
        model.rightEdge = vaultKeyStore as ServiceFactory?
        model.bottomEdge = bottomEdge as ServiceFactory?
        model.leftEdge = shortcutHelper as ServiceFactory?
        return model
    }

    /**
     * Returns at once; the LiveData is handed to the body launched on IoDispatcher.
     */
    fun logoutAsync(context: Context, coroutineScope: ManagedScope): LiveData<Any?> {
        val liveData = MutableLiveData<Any?>()
        val defaultDispatcher = DispatcherProvider.defaultDispatcher
        CoroutineLauncher.launchWithDefaults(coroutineScope, IoDispatcher.INSTANCE, null, SuspendBodyRunner(liveData, this, context, null, 28), 2)
        return liveData
    }

    /**
     * Clears the user's data and scheduled work, keeping the app-wide settings that survive a logout.
     */
    suspend fun performLogout(context: Context) {
        // These values are read before clearAll wipes them, then written back at the end.
        val loginPrefs = loginPreferences as LoginPreferences
        val settingsPrefs = settingsPreferences as SettingsPreferences
        val uiMode = settingsPrefs.uiMode
        val versionName = settingsPrefs.currAppVersionName
        val isTrusted = loginPrefs.hasUserTrustedSelfSignedServer
        val fingerprint = loginPrefs.trustedServerFingerprint
        val isPrivacyPolicyAccepted = loginPrefs.isPrivacyPolicyAccepted
        val accessRequestPinCalled = settingsPrefs.accessRequestWidgetPinRequestCalled
        val smartLoginPinCalled = settingsPrefs.smartLoginWidgetPinRequestCalled
        NotificationSetup.reset(context)
        val workScheduler = WorkScheduler.getInstance(context)
        // Cancels all scheduled work on the scheduler's serial executor.
        WorkOperations.launchOperation(workScheduler.configuration.tracer, "CancelAllWork", workScheduler.taskExecutor.serialTaskExecutor, CancelTask(workScheduler, 2))
        (notificationHelper as NotificationHelper).managerLazy.value.manager.cancelAll()
        // Clearing must come before the restores below, or it would erase the restored values.
        loginPrefs.clearAll()
        (passphrasePreferences as PassphrasePreferences).clearAll()
        settingsPrefs.clearAll()
        (userRolePreferences as UserRolePreferences).clearAll()
        (personalPreferences as PersonalPreferences).clearAll()
        val appDatabase = database as AppDatabase
        appDatabase.resourceDao().deleteAll()
        val resourceDao = appDatabase.resourceDao()
        CoroutineUtils.runInTransaction(ResourceDaoTask(resourceDao, null, 1), resourceDao.database)
        val profileDao = appDatabase.profileDao()
        CoroutineUtils.runQuery(profileDao.database, false, true, QueryBlock(26))
        SessionHooks.logoutHook.onLogout(context)
        val keyStore = vaultKeyStore as VaultKeyStore
        val settingsAfter = settingsPreferences as SettingsPreferences
        keyStore.removeEntries(EntryPredicate(1))
        // The key map preferences are cleared as well, and the cached keys are dropped, so no
        // removed key is read afterwards.
        keyStore.context.getSharedPreferences("vault_keys_map_pref", 0).edit().clear().apply()
        keyStore.keyCache = null
        // Restore the values kept from before the preferences were cleared.
        settingsAfter.uiMode = uiMode
        settingsAfter.currAppVersionName = versionName
        settingsAfter.accessRequestWidgetPinRequestCalled = accessRequestPinCalled
        settingsAfter.smartLoginWidgetPinRequestCalled = smartLoginPinCalled
        val loginAfter = loginPreferences as LoginPreferences
        loginAfter.hasUserTrustedSelfSignedServer = isTrusted
        loginAfter.trustedServerFingerprint = fingerprint
        loginAfter.isPrivacyPolicyAccepted = isPrivacyPolicyAccepted
        // Deletes both keys, so the shared and the personal key are both gone after logout.
        AppServices.getInstance().deleteKey("pam_swift_key")
        AppServices.getInstance().deleteKey("pam_personal_swift_key")
        (shortcutHelper as ShortcutHelper).refreshShortcuts(context)
    }
}
