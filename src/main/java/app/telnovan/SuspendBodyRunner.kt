/*
 * Routes one suspend entry point to one of many unrelated bodies, chosen by an integer id fixed at
 * construction. Three untyped argument slots are cast to whatever each body needs, and the invoke
 * parameter serves some ids as a scope, database, runner or collector. The bodies cover analytics
 * database setup, reset and cleanup; device and user registration; first-page account and category
 * loads that report progress through LiveData; Room table tracking; state and snapshot collection;
 * drag, scroll and bring-into-view handling; and data store reads. Some bodies hand work on by
 * building another runner of this class, as id 12 does with id 11.
 */
package app.telnovan

import accountdetail.AccountDetailRepository
import accountlist.PersonalAccountsLoader
import accounts.AnalyticsUser
import accounts.UserManager
import analytics.AnalyticsDatabaseProvider
import analytics.AnalyticsMigrations
import analytics.AnalyticsResetter
import analytics.AnalyticsUtils
import analytics.DatabaseTask
import analytics.SuspendQuery
import analytics.SuspendStep
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.util.Log
import androidx.lifecycle.MutableLiveData
import appcontext.AppContextHolder
import auth.AuthRepository
import bringintoview.BoundsProvider
import bringintoview.BringIntoViewNode
import callbacks.ListenerRemoval
import categorylist.PersonalCategoriesLoader
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase_Impl
import com.calvodex.pam360.data.model.AuditType
import com.calvodex.pam360.data.model.LogoutAuditBody
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.db.OfflineAudit
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanAccountsResponse
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.core.network.util.JsonConverter
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.zoho.apptics.core.AppticsDB
import composeui.AwaitableValue
import composeui.GestureBlock
import composeui.ObserverRegistry
import composeui.StateHolder
import composeui.StateReader
import consumers.ChannelConsumer
import coroutinescore.ReleaseHandle
import daos.AccountsClearQuery
import datastores.StoreClosed
import datastores.StoreCompletionBlock
import datastores.StoreData
import datastores.StoreImpl
import datastores.StorePending
import datastores.StoreReadBlock
import datastores.StoreReadError
import datastores.StoreState
import datastores.StoreUninitialized
import debugging.DebugLog
import encoding.Encoder
import events.DeleteOldEventsQuery
import events.EventCleanupTask
import events.EventTrimQuery
import events.LocalEventStore
import executors.DirectExecutor
import flowops.FlowCompletion
import flowops.FlowDropWhile
import flowops.FlowTransform
import flows.BlockFlow
import flows.MappingCollector
import geometry.Bounds
import geometrysource.BoundsSource
import gestures.DragController
import gesturescope.GestureContext
import helpers.DatabaseCalls
import interactions.InteractionSink
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import layoutcoords.ChildCoordinates
import layouts.ValueCollector
import layouts.ValueReader
import legacy.LegacyStoreTask
import globalsnapshots.ApplyNotifier
import logout.LogoutHandler
import optout.DataCleaner
import pointers.PointerBlock
import pointers.PointerPriority
import pointers.PointerRunner
import queries.QueryBlock
import queues.RequestQueue
import registration.DeviceInfo
import registration.DeviceRegistrar
import registration.DeviceSaveTask
import registration.TableClearTask
import registration.TokenSaveTask
import registration.UserSaveTask
import reports.LocalReportStore
import results.ApiFailure
import results.ApiNetworkError
import app.result.Result2 as ApiResult
import results.ApiSuccess
import roomsupport.RoomHelpers
import roomsupport.TableChange
import roomsupport.TableChangesBlock
import roomsupport.TableTracker
import roomsupport.TransactionMode
import roomsupport.TransactionRunner
import runtime.EffectScope
import runtime.StateTarget
import runtime.WritableState
import scrolling.ContentScroller
import scrolling.ScrollAction
import scrolling.ScrollPriority
import scrolling.ScrollRequest
import scrolling.ScrollScope
import scrolling.ScrollSession
import scrolling.ScrollingState
import sessions.LocalSessionStore
import sessions.SessionCleanupTask
import snapshots.ReadObserver
import snapshots.SnapshotRegistry
import snapshots.SnapshotValue
import snapshotstate.ValueTarget
import statements.EventCleanupStatement
import tokens.UserQueryTask
import tokens.ValueBlock
import tokenstore.TokenStore
import uploads.UploadResetTask
import uploads.UploadTask
import vectors.RequestVector
import widgets.WidgetRefresher
import windows.WindowTracker
import windowtracking.WindowSource
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume

/**
 * Runs one of several suspend bodies, chosen by [bodyId], on the captured arguments.
 */
@Suppress("UNCHECKED_CAST")
class SuspendBodyRunner(
    var firstArg: Any?,
    var secondArg: Any?,
    val thirdArg: Any?,
    private val bodyId: Int,
) : suspend (Any?) -> Any? {

    /**
     * Leaves firstArg null. For example, runPointerBlock calls this with (controller, block, 11),
     * which gives secondArg = controller and thirdArg = block, the two slots that runWhileDragging
     * reads.
     */
    constructor(secondArg: Any?, thirdArg: Any?, bodyId: Int) : this(null, secondArg, thirdArg, bodyId)

    /**
     * Sets only thirdArg. This suits bodies that read nothing else, such as openAnalyticsDatabase,
     * resetAnalytics, loadDeviceInfo and the loaders.
     */
    constructor(thirdArg: Any?, bodyId: Int) : this(null, null, thirdArg, bodyId)

    /**
     * Fixes the id at 21 and stores the deferred in secondArg and the block in thirdArg, which is
     * exactly where completeDeferred reads them.
     */
    constructor(deferred: CompletableDeferred<Any?>, block: suspend CoroutineScope.() -> Any?) :
        this(null, deferred, block, 21)

    /**
     * The parameter's meaning depends on the id, and bodies that take no parameter ignore it.
     * Bodies that return nothing yield Unit. Any id not listed, including negatives and values
     * above 27, falls through to readDataStore, which casts param to FlowCollector.
     */
    override suspend fun invoke(param: Any?): Any? =
        when (bodyId) {
            0 -> savePersonalAccount()
            1 -> openAnalyticsDatabase()
            2 -> resetAnalytics()
            3 -> collectState(param as EffectScope)
            4 -> loadDeviceInfo()
            5 -> migrateLegacyRegistration()
            6 -> publishObservedValue()
            7 -> trimEvents(param as AppticsDB)
            // Ids 8 and 9 share one body, so both emit secondArg into the sink.
            8, 9 -> emitInteraction()
            10 -> collectSnapshotValue()
            11 -> runWhileDragging(param as ScrollScope)
            12 -> runPointerBlock()
            13 -> runScrollAction(param as ScrollSession)
            14 -> runInScrollScope(param as ScrollScope)
            // Reads firstArg, so this id needs the primary constructor.
            15 -> (firstArg as WidgetRefresher).refresh(secondArg as Context)
            16 -> sendApplyNotifications()
            17 -> clearTables(param as TransactionRunner)
            18 -> syncObservedTables(param as TransactionRunner)
            19 -> loadPersonalAccounts()
            20 -> bringIntoView()
            21 -> completeDeferred(param as CoroutineScope)
            22 -> loadPersonalCategories()
            23 -> clearAnalyticsData()
            24 -> runGestureBlock(param as CoroutineScope)
            25 -> trackWindowInfo(param as ProducerScope<Any?>)
            26 -> switchUser()
            // A null thirdArg is passed as an empty string. The result is whatever findUser
            // returns, which may be null.
            27 -> (param as AppticsDB).userDao().findUser(secondArg as String, (thirdArg as String?) ?: "")
            else -> readDataStore(param as FlowCollector<Any?>)
        }

    /**
     * Takes the custom fields and attachments from the editor's form state at the moment of the
     * call. It hands them, with the category and the account, to the repository in one saveAccount
     * call.
     */
    private suspend fun savePersonalAccount() {
        val editor = firstArg as PersonalAccountEditor
        val repository: AccountDetailRepository = editor.repository()
        val category = secondArg as TelnoVanDetails
        val customFields = editor.formState().customFields
        val attachments = editor.formState().attachments
        val account = thirdArg as PersonalAccountDetails
        repository.saveAccount(category, customFields, attachments, account)
    }

    /**
     * Creates the shared database lazily under the provider's mutex, so at most one caller builds
     * it. A second caller waits on the lock, then finds the field set and returns the same
     * instance.
     */
    private suspend fun openAnalyticsDatabase(): AppticsDB {
        val provider = thirdArg as AnalyticsDatabaseProvider
        return provider.mutex.withLock {
            if (AnalyticsDatabaseProvider.database == null) {
                // Runs on the IO dispatcher and finishes before the builder is made, so its work
                // is done before the database is opened.
                withContext(Dispatchers.IO, DatabaseTask(provider, null, 0))
                val builder = RoomHelpers.newBuilder(AppContextHolder.get(), AppticsDB::class.java, "zennonix-core.db")
                // All nine migrations are added in order before build(), so the built database has
                // every registered upgrade step.
                builder.addMigration(AnalyticsMigrations.migration1)
                builder.addMigration(AnalyticsMigrations.migration2)
                builder.addMigration(AnalyticsMigrations.migration3)
                builder.addMigration(AnalyticsMigrations.migration4)
                builder.addMigration(AnalyticsMigrations.migration5)
                builder.addMigration(AnalyticsMigrations.migration6)
                builder.addMigration(AnalyticsMigrations.migration7)
                builder.addMigration(AnalyticsMigrations.migration8)
                builder.addMigration(AnalyticsMigrations.migration9)
                AnalyticsDatabaseProvider.database = builder.build() as AppticsDB
            }
            // The non-null assertion holds because the branch above assigns the field while the
            // same lock is held.
            AnalyticsDatabaseProvider.database!!
        }
    }

    /**
     * Resets the analytics state while keeping randomId and key. It reads them first, runs the IO
     * reset task, then writes back only the ones that were non-null, along with base_dc taken from
     * the current config. After that it runs a further step in the database.
     */
    private suspend fun resetAnalytics() {
        val resetter = thirdArg as AnalyticsResetter
        val preferences = resetter.preferences
        if (DebugLog.isEnabled()) {
            Log.d("Zennonix Debug", "ResetZennonix: Call to reset", null)
        }
        // These values are read before the IO task runs, so the values written back below are the
        // ones held before the reset.
        val randomId = preferences.getString("randomId", null)
        val key = preferences.getString("key", null)
        preferences.getInt("deviceTrackingStatus", 4)
        withContext(Dispatchers.IO, DatabaseTask(resetter, null, 1))
        val editor = preferences.edit()
        // A key that was absent before the reset stays absent; nothing is written for it.
        if (randomId != null) {
            editor.putString("randomId", randomId)
        }
        if (key != null) {
            editor.putString("key", key)
        }
        editor.putString("base_dc", AnalyticsUtils.config().baseDataCenter())
        editor.apply()
        // Runs after the preferences edit is applied, so the database step comes last in the
        // reset.
        AnalyticsUtils.runInDatabase(resetter.databaseProvider, SuspendStep(2, null, 0))
        if (DebugLog.isEnabled()) {
            Log.d("Zennonix Debug", "ResetZennonix: Reset done", null)
        }
    }

    /**
     * Builds a flow that reads from the holder and collects it into a collector bound to the
     * effect scope and target. It suspends until that flow completes.
     */
    private suspend fun collectState(scope: EffectScope) {
        val holder = secondArg as StateHolder
        val flow = BlockFlow(ValueBlock(ValueReader(holder, 0), null))
        val target = thirdArg as StateTarget
        flow.collect(ValueCollector(scope, holder, target))
    }

    /**
     * The query runs under the registrar's mutex, so it is serialized with other work that holds
     * the same lock. The cast allows null when no device row is returned.
     */
    private suspend fun loadDeviceInfo(): DeviceInfo? {
        val registrar = thirdArg as DeviceRegistrar
        return registrar.mutex.withLock {
            AnalyticsUtils.runInDatabase(registrar.databaseProvider, SuspendQuery(2, null, 1)) as DeviceInfo?
        }
    }

    /**
     * Moves a registration from the legacy store into the analytics database. When a legacy device
     * pair exists, it builds a DeviceInfo from the current environment plus the legacy id and
     * token, saves the token and the device, and then migrates a legacy user if one exists. The
     * legacy database cleanup at the end runs whether or not a device was found.
     */
    private suspend fun migrateLegacyRegistration() {
        val registrar = thirdArg as DeviceRegistrar
        val databaseProvider = registrar.databaseProvider
        val context = registrar.context
        val legacyStore = registrar.legacyStore
        val legacyDevice = withContext(Dispatchers.IO, LegacyStoreTask(legacyStore, null, 1)) as Pair<*, *>?
        if (legacyDevice != null) {
            // The pair's first value is taken as the device id and its second as the device token.
            val deviceId = legacyDevice.first as String
            val deviceToken = legacyDevice.second as String
            val model = AnalyticsUtils.deviceModel()
            val hashedId = Encoder.encode(AnalyticsUtils.deviceId(context))
            val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
            val versionName = AnalyticsUtils.appVersionName(context)
            val deviceType = AnalyticsUtils.deviceType(context)
            val timeZone = TimeZone.getDefault().id
            val networkType = AnalyticsUtils.networkType(context)
            val osVersion = AnalyticsUtils.osVersion()
            val screenHeight = context.resources.displayMetrics.heightPixels.toString()
            val screenWidth = context.resources.displayMetrics.widthPixels.toString()
            val releaseVersion = AnalyticsUtils.appReleaseVersion(context)
            val projectId = AnalyticsUtils.config().projectId()
            val frameworkId = AnalyticsUtils.config().frameworkId()
            val libraryVersion = AnalyticsUtils.config().libraryVersion()
            val buildType = AnalyticsUtils.config().buildType()
            val moduleName = AnalyticsUtils.config().moduleName()
            val flavor = AnalyticsUtils.config().flavor()
            val language = AnalyticsUtils.language(context)
            val sdkVersion = Build.VERSION.SDK_INT.toString()
            // The arguments are positional and follow a different order from the values computed
            // above. For example, versionName comes before versionCode and screenWidth before
            // screenHeight. Any change to this call must keep the constructor's order.
            val device = DeviceInfo(
                deviceId, model, hashedId, versionName, versionCode, deviceType, timeZone, networkType,
                osVersion, sdkVersion, screenWidth, screenHeight, releaseVersion, projectId, flavor, language,
                frameworkId, libraryVersion, buildType, moduleName
            )
            // All four flags are set on the migrated record before it is saved.
            device.deviceToken = deviceToken
            device.isMigrated = true
            device.isRegistered = true
            device.isSynced = true
            // The token is stored through the token handler before the device row is written.
            TokenStore.save(registrar.tokenHandler, legacyDevice.second as String, "", 0L)
            AnalyticsUtils.runInDatabase(databaseProvider, DeviceSaveTask(device, null, 1))
            val legacyUser = withContext(Dispatchers.IO, LegacyStoreTask(legacyStore, null, 2)) as Triple<*, *, *>?
            if (legacyUser != null) {
                // The tracking status from the triple's third value is applied even when the user
                // id or token is missing.
                registrar.trackingSettings.setTrackingStatus((legacyUser.third as Number).toInt())
                // A user row is created only when both the legacy user id (first) and its token
                // (second) are present.
                if (legacyUser.first != null && legacyUser.second != null) {
                    val user = AnalyticsUser(legacyUser.first as String, AnalyticsUtils.appReleaseVersion(context), true)
                    user.label = ""
                    user.setTokenId(legacyUser.second as String)
                    user.isMigrated = true
                    val tokenHandler = registrar.tokenHandler
                    val legacyDeviceToken = legacyDevice.second as String
                    val userToken = legacyUser.second as String
                    // Saves the user token together with the legacy device token before the user
                    // row is written.
                    withContext(
                        Dispatchers.IO,
                        TokenSaveTask(tokenHandler, userToken, "", legacyDeviceToken, null, 12)
                    )
                    AnalyticsUtils.runInDatabase(databaseProvider, UserSaveTask(user, null, 0))
                }
            }
        }
        // The legacy database is only cleaned up when it could be opened.
        if (legacyStore.database.value as SQLiteDatabase? != null) {
            withContext(Dispatchers.IO, LegacyStoreTask(legacyStore, null, 0))
        }
    }

    /**
     * Registers a read observation on the target, then, under its mutex, records the current value
     * as lastValue. If a continuation is parked, it resumes it with that value. The waiter is
     * cleared inside the lock, so each parked continuation is resumed at most once here.
     */
    private suspend fun publishObservedValue() {
        val target = thirdArg as AwaitableValue
        (ObserverRegistry.readObserver.value as ReadObserver)
            .observe(target, ObserverRegistry.onValueChanged, target.readBlock)
        target.mutex.withLock {
            target.lastValue = target.state.value
            val waiter = target.waiter as CancellableContinuation<Any?>?
            if (waiter != null) {
                waiter.resume(target.state.value)
            }
            target.waiter = null
        }
    }

    /**
     * Trims stored events in three separate calls, in a fixed order. First it deletes events older
     * than the cutoff, then it trims what remains to maxStoredEvents, then it runs the cleanup
     * statement. Deleting by age first means the count limit applies only to events that are still
     * in range.
     */
    private suspend fun trimEvents(database: AppticsDB) {
        val connections = RoomHelpers.connections
        val eventDao = database.eventDao()
        // The cutoff is the calendar's time in epoch milliseconds. Events older than this go in
        // the first delete.
        val cutoff = (secondArg as Calendar).timeInMillis
        connections.runSuspending(eventDao.database, true, DeleteOldEventsQuery(0, cutoff, eventDao))
        val trimDao = database.eventDao()
        val maxStoredEvents = (thirdArg as LocalEventStore).maxStoredEvents
        connections.runSuspending(trimDao.database, true, EventTrimQuery(trimDao, maxStoredEvents, 2))
        val cleanupDao = database.eventDao()
        connections.runSuspending(cleanupDao.database, true, EventCleanupStatement(cleanupDao, 3))
    }

    /**
     * Emits secondArg into the sink, then releases the handle if one was given. The release runs
     * only after emit returns normally.
     */
    private suspend fun emitInteraction() {
        (firstArg as InteractionSink).emit(secondArg)
        (thirdArg as ReleaseHandle?)?.release()
    }

    /**
     * Works like collectState, but reads through a StateReader over firstArg. Each value passes
     * through a MappingCollector before reaching the collector for the snapshot value and target.
     */
    private suspend fun collectSnapshotValue() {
        val holder = firstArg as StateHolder
        val flow = BlockFlow(ValueBlock(StateReader(holder, 2), null))
        val value = secondArg as SnapshotValue
        val target = thirdArg as ValueTarget
        flow.collect(MappingCollector(ValueCollector(holder, value, target), 1))
    }

    /**
     * Marks the controller as dragging for the whole run of the caller's block. The finally clears
     * the flag even when the block throws or is cancelled.
     */
    private suspend fun runWhileDragging(scope: ScrollScope) {
        val isDragging = (secondArg as DragController).isDragging as WritableState
        isDragging.setValue(true)
        try {
            (thirdArg as suspend (Any?) -> Any?).invoke(scope)
        } finally {
            isDragging.setValue(false)
        }
    }

    /**
     * Wraps the caller's block in an id-11 runner, so the dragging flag is set around it. It runs
     * that runner through PointerBlock with the controller's pointer runner and both priorities,
     * and coroutineScope returns only after every child started there has finished.
     */
    private suspend fun runPointerBlock() {
        val controller = firstArg as DragController
        val pointerRunner = controller.pointerRunner as PointerRunner
        val priority = controller.priority as ScrollPriority
        val pointerPriority = secondArg as PointerPriority
        val block = SuspendBodyRunner(controller, thirdArg, 11)
        coroutineScope(PointerBlock(pointerPriority, pointerRunner, block, priority, null))
    }

    /**
     * Calls the action with a value built from the session and the scrolling state, then suspends
     * until the action returns.
     */
    private suspend fun runScrollAction(session: ScrollSession) {
        val action = secondArg as ScrollAction
        val state = thirdArg as ScrollingState
        action.invoke(androidx.lifecycle.h1_2(16, session, state))
    }

    /**
     * Stores the given scope as the state's active scope before the block runs, so code reached
     * from the block sees it. The field is not restored afterwards.
     */
    private suspend fun runInScrollScope(scope: ScrollScope) {
        val state = secondArg as ScrollingState
        state.activeScope = scope
        (thirdArg as suspend (Any?) -> Any?).invoke(state.scrollSession)
    }

    /**
     * Consumes apply signals until the channel is closed or this coroutine is cancelled.
     * consumeEach cancels the channel when the loop ends. For each signal, it advances the global
     * snapshot only if that snapshot has modified state.
     */
    private suspend fun sendApplyNotifications() {
        (thirdArg as ReceiveChannel<Unit>).consumeEach {
            // The flag is cleared before the check, so a change made during this pass can schedule
            // another signal.
            ApplyNotifier.scheduled.set(false)
            // The modified set is read under the registry lock. The advance then runs after the
            // lock is released.
            val hasChanges = synchronized(SnapshotRegistry.lock) {
                val modified = SnapshotRegistry.globalSnapshot.modified
                modified != null && modified.isNotEmpty()
            }
            if (hasChanges) {
                SnapshotRegistry.advanceGlobal()
            }
        }
    }

    /**
     * Deletes all rows from the named tables in an IMMEDIATE transaction. When no outer
     * transaction is open, it also checkpoints the WAL, vacuums the file and notifies observers.
     * Inside an outer transaction it returns right after the delete and skips those steps.
     */
    private suspend fun clearTables(runner: TransactionRunner): Any? {
        val database = secondArg as AppInMemoryDatabase_Impl
        if (!runner.isInTransaction()) {
            // The tracker is synced only outside a transaction, before the delete begins.
            database.trackerHandle().sync()
        }
        runner.runTransaction(TransactionMode.IMMEDIATE, TableClearTask(thirdArg as Array<String>, null))
        if (runner.isInTransaction()) {
            return Unit
        }
        // SQLite does not allow VACUUM inside a transaction, hence the early return above. The
        // FULL checkpoint first copies the WAL contents into the main database file.
        RoomHelpers.execSql(runner, "PRAGMA wal_checkpoint(FULL)")
        RoomHelpers.execSql(runner, "VACUUM")
        val handle = database.trackerHandle()
        // Notifies with the handle's start and end callbacks once the tables are empty and
        // compacted.
        handle.notifier.notifyChanged(handle.onChangeStart, handle.onChangeEnd)
        return Unit
    }

    /**
     * Brings Room's observed-table flags in line with the current observer counts and applies the
     * differences in one transaction. It does nothing while a transaction is open. syncLock is
     * held for the whole sync. countLock is held only while the differences are computed, so
     * counts can change while the transaction runs.
     */
    private suspend fun syncObservedTables(runner: TransactionRunner) {
        if (runner.isInTransaction()) {
            return
        }
        val tracker = thirdArg as TableTracker
        val tables = tracker.tableStates
        val syncLock = tables.syncLock
        syncLock.lock()
        try {
            tables.isSyncing = true
            val countLock = tables.countLock
            countLock.lock()
            val changes: Array<TableChange?>? = try {
                if (tables.needsSync) {
                    // needsSync is cleared before the scan, so a request made during this sync
                    // sets it again for the next pass.
                    tables.needsSync = false
                    val length = tables.observerCounts.size
                    val pending = arrayOfNulls<TableChange>(length)
                    var changed = false
                    for (i in 0 until length) {
                        // For example, counts [2, 0, 1] with flags [true, true, false] give
                        // [NO_OP, REMOVE, ADD], and the flags become [true, false, true].
                        val observed = tables.observerCounts[i] > 0L
                        val flags = tables.observedFlags
                        val change: TableChange
                        if (observed != flags[i]) {
                            flags[i] = observed
                            change = if (observed) TableChange.ADD else TableChange.REMOVE
                            changed = true
                        } else {
                            change = TableChange.NO_OP
                        }
                        pending[i] = change
                    }
                    // If no table changed, the result is null and no transaction is started.
                    if (changed) pending else null
                } else {
                    null
                }
            } finally {
                countLock.unlock()
            }
            try {
                if (changes != null && changes.isNotEmpty()) {
                    runner.runTransaction(TransactionMode.IMMEDIATE, TableChangesBlock(changes, tracker, runner, null))
                }
            } finally {
                // isSyncing is reset even if the transaction throws. The outer finally then
                // releases syncLock.
                tables.isSyncing = false
            }
        } finally {
            syncLock.unlock()
        }
    }

    /**
     * Loads the first page of accounts, from offset 0 with the loader's page size. LOADING is
     * posted first. An ApiFailure posts FAILED and an ApiNetworkError posts NETWORK_ERROR, each
     * with the result's message and code. Any other non-success result leaves LOADING as the last
     * state posted.
     */
    private suspend fun loadPersonalAccounts() {
        val loader = thirdArg as PersonalAccountsLoader
        val endReached = loader.endReached as MutableLiveData<Boolean>
        val loadState = loader.loadState as MutableLiveData<NetworkState>
        loadState.postValue(NetworkState.LOADING)
        val result = loader.fetchAccounts(0, loader.pageSize) as ApiResult
        if (result !is ApiSuccess) {
            if (result is ApiFailure) {
                val state = NetworkState.FAILED
                state.message = result.message
                state.code = result.code
                loadState.postValue(state)
                return
            }
            if (result is ApiNetworkError) {
                val state = NetworkState.NETWORK_ERROR
                state.message = result.message
                state.code = result.code
                loadState.postValue(state)
            }
            return
        }
        endReached.postValue(false)
        val accounts = loader.toAccountEntities(result)
        val database = loader.database
        if (!loader.isFiltered) {
            // Existing rows are cleared before the insert, so afterwards the table holds only this
            // page. For example, 50 cached rows and a 25-row page leave 25 rows. When the loader
            // is filtered, a different clear query is run.
            DatabaseCalls.execute(database.personalAccountDao().database, false, true, AccountsClearQuery(2))
        } else {
            DatabaseCalls.execute(database.personalAccountDao().database, false, true, QueryBlock(27))
        }
        loader.insertAccounts(accounts)
        val state = NetworkState.SUCCESS
        loadState.postValue(state)
        val response = result.data as TelnoVanAccountsResponse
        // For example, 25 fetched of 25 total marks the end and also posts SUCCESS to
        // refreshState. With 25 of 80, endReached stays false.
        if (response.fetchedRows == response.totalRows) {
            endReached.postValue(true)
            (loader.refreshState as MutableLiveData<NetworkState>).postValue(state)
        }
    }

    /**
     * Suspends until the requested child bounds have been scrolled into view. It returns at once
     * when the bounds are null or already fully visible. Otherwise it queues a request whose
     * continuation resumes when the request is handled or cancelled, and starts the scroll
     * animation if it is not already running.
     */
    private suspend fun bringIntoView() {
        val node = firstArg as BringIntoViewNode
        val scroller: ContentScroller = node.scroller
        val boundsProvider = BoundsProvider(node, secondArg as ChildCoordinates, thirdArg as BoundsSource)
        val bounds = boundsProvider.invoke() as Bounds?
        if (bounds != null && !ContentScroller.isFullyVisible(scroller, bounds, 0L, 0L, 3)) {
            suspendCancellableCoroutine<Unit> { continuation ->
                val request = ScrollRequest(boundsProvider, continuation)
                val queue: RequestQueue = scroller.requestQueue
                val requests = queue.requests as RequestVector
                // The bounds are read again at enqueue time. If they have become null, the call
                // resumes at once without queuing.
                val currentBounds = boundsProvider.invoke() as Bounds?
                if (currentBounds == null) {
                    continuation.resume(Unit)
                } else {
                    continuation.invokeOnCancellation(androidx.lifecycle.h1_2(15, queue, request))
                    // Keep requests ordered so that one contained in another runs after it.
                    run insert@{
                        // Scans from the newest request to the oldest. If the new bounds lie
                        // inside an existing request's bounds, the new request goes right after
                        // it. For example, new (10,10,50,50) inside existing (0,0,100,100) gives
                        // an intersection equal to the new bounds.
                        for (index in requests.size - 1 downTo 0) {
                            val existingBounds =
                                (requests.items[index] as ScrollRequest).currentBounds.invoke() as Bounds?
                            if (existingBounds != null) {
                                val intersection = currentBounds.intersect(existingBounds)
                                if (intersection == currentBounds) {
                                    requests.insert(index + 1, request)
                                    return@insert
                                }
                                // The case where the existing bounds lie inside the new ones
                                // matches neither branch, so the scan moves to an older entry.
                                // Partial or no overlap cancels that entry and every newer one.
                                if (intersection != existingBounds) {
                                    val cause = CancellationException(
                                        "bringIntoView call interrupted by a newer, non-overlapping call"
                                    )
                                    for (j in requests.size - 1 downTo index) {
                                        (requests.items[j] as ScrollRequest).continuation.cancel(cause)
                                    }
                                }
                            }
                        }
                        // Reached only when no existing request contains the new bounds, so the
                        // request goes to the front.
                        requests.insert(0, request)
                    }
                    if (!scroller.isAnimating) {
                        scroller.launchAnimation(0L)
                    }
                }
            }
        }
    }

    /**
     * Runs the block in the given scope and completes the deferred with its value or its
     * exception. Because runCatching captures every Throwable, including CancellationException, a
     * failure of the block reaches the deferred instead of the caller.
     */
    private suspend fun completeDeferred(scope: CoroutineScope) {
        val deferred = secondArg as CompletableDeferred<Any?>
        val block = thirdArg as suspend CoroutineScope.() -> Any?
        deferred.completeWith(runCatching { block(scope) })
    }

    /**
     * Loads the first page of categories, from either the user's own list or the shared list. Both
     * paths post LOADING first, then, on success, clear the stored categories, save the new ones
     * and post SUCCESS. The shared path reports any failure as FAILED with no message or code,
     * while the own path tells failures apart from network errors.
     */
    private suspend fun loadPersonalCategories() {
        val loader = thirdArg as PersonalCategoriesLoader
        val endReached = loader.endReached as MutableLiveData<Boolean>
        val loadState = loader.loadState as MutableLiveData<NetworkState>
        loadState.postValue(NetworkState.LOADING)
        when (loader.isSharedView) {
            false -> {
                val result = loader.fetchOwnCategories(0) as ApiResult
                if (result !is ApiSuccess) {
                    if (result is ApiFailure) {
                        val state = NetworkState.FAILED
                        state.message = result.message
                        state.code = result.code
                        loadState.postValue(state)
                        return
                    }
                    if (result is ApiNetworkError) {
                        val state = NetworkState.NETWORK_ERROR
                        state.message = result.message
                        state.code = result.code
                        loadState.postValue(state)
                    }
                    return
                }
                // endReached is always posted as false, since this body never checks whether all
                // categories were fetched.
                endReached.postValue(false)
                val categories = result.data as List<*>
                val entities = loader.toEntities(categories)
                PersonalCategoriesLoader.clearCategories(loader)
                loader.saveCategories(result.data as List<*>, entities)
                loadState.postValue(NetworkState.SUCCESS)
            }
            true -> {
                val result = loader.fetchSharedCategories(0) as ApiResult
                if (result !is ApiSuccess) {
                    loadState.postValue(NetworkState.FAILED)
                    return
                }
                endReached.postValue(false)
                val categories = result.data as List<*>
                val entities = loader.toEntities(categories)
                PersonalCategoriesLoader.clearCategories(loader)
                loader.saveCategories(result.data as List<*>, entities)
                loadState.postValue(NetworkState.SUCCESS)
            }
        }
    }

    /**
     * Clears local analytics data and returns true only when no events or sessions remain pending
     * afterwards. It returns false at once, without clearing anything, when
     * AnalyticsUtils.isActive reports false for the app context.
     */
    private suspend fun clearAnalyticsData(): Boolean {
        val cleaner = thirdArg as DataCleaner
        val uploadManager = cleaner.uploadManager
        val sessionStore = cleaner.sessionStore
        val eventStore = cleaner.eventStore
        if (!AnalyticsUtils.isActive(AppContextHolder.get())) {
            return false
        }
        cleaner.syncScheduler.cancel(false)
        val localEvents = eventStore as LocalEventStore
        withContext(localEvents.dispatcher, EventCleanupTask(localEvents, false, null))
        val localSessions = sessionStore as LocalSessionStore
        withContext(localSessions.dispatcher, SessionCleanupTask(localSessions, null, 0))
        // The two session tasks run one after the other, on the session store's dispatcher.
        withContext(localSessions.dispatcher, SessionCleanupTask(localSessions, null, 1))
        (cleaner.reportStore as LocalReportStore).clear()
        val pending = uploadManager.pendingUpload()
        if (pending != null) {
            // A pending upload is launched in a new IO scope. This body does not wait for it, and
            // a failure there does not reach the caller.
            CoroutineScope(Dispatchers.IO).launch(block = UploadTask(uploadManager, pending, null, 1))
        }
        withContext(uploadManager.dispatcher, UploadResetTask(uploadManager, null))
        cleaner.deviceRepository.reset()
        if ((eventStore as LocalEventStore).hasPendingEvents()) {
            return false
        }
        return !(sessionStore as LocalSessionStore).hasPendingSessions()
    }

    /**
     * Runs the gesture block inside coroutineScope. The block can store a job in jobRef, and any
     * job stored there is cancelled once the scope returns, so it does not outlive the gesture.
     */
    private suspend fun runGestureBlock(scope: CoroutineScope): Any? {
        val jobRef = AtomicReference<Job?>(null)
        val block = GestureBlock(secondArg as suspend (Any?) -> Any?, thirdArg as GestureContext, scope, jobRef, null)
        val result = coroutineScope(block)
        jobRef.get()?.cancel(null)
        return result
    }

    /**
     * Registers a consumer on the window source, with a direct executor, so each update is sent
     * into the producer scope. awaitClose suspends until the flow is closed or cancelled, then
     * removes the listener.
     */
    private suspend fun trackWindowInfo(scope: ProducerScope<Any?>) {
        val tracker = secondArg as WindowTracker
        val consumer = ChannelConsumer(scope, 2)
        (tracker.source as WindowSource).addListener(thirdArg as Context, DirectExecutor(0), consumer)
        scope.awaitClose(ListenerRemoval(18, tracker, consumer))
    }

    /**
     * Makes the given user id current in the analytics database. With no existing row, it creates
     * the user and, if the save returns a row id, sets it as current. A null row id ends the call
     * with no notification.
     */
    private suspend fun switchUser() {
        val userId = thirdArg as String
        val manager = secondArg as UserManager
        val currentUserId = manager.currentUserId
        val databaseProvider = manager.databaseProvider
        val existing = AnalyticsUtils.runInDatabase(databaseProvider, UserQueryTask(userId, null, 4)) as AnalyticsUser?
        if (existing == null) {
            val user = AnalyticsUser(userId, AnalyticsUtils.appReleaseVersion(manager.context), true)
            user.label = ""
            val rowId = AnalyticsUtils.runInDatabase(databaseProvider, UserSaveTask(user, null, 4)) as Long?
            if (rowId != null) {
                currentUserId.set(rowId.toInt())
                manager.onUserSwitched(rowId.toInt(), true)
            }
            return
        }
        // An already-current user is saved again and reported with false. The current user id is
        // left unchanged.
        if (existing.isCurrent) {
            AnalyticsUtils.runInDatabase(databaseProvider, UserSaveTask(existing, null, 3))
            manager.onUserSwitched(existing.rowId, false)
            return
        }
        existing.isCurrent = true
        AnalyticsUtils.runInDatabase(databaseProvider, UserSaveTask(existing, null, 2))
        currentUserId.set(existing.rowId)
        manager.onUserSwitched(existing.rowId, true)
    }

    /**
     * Emits the store's current value, then every later value until the store closes. The initial
     * read runs in the store's read context. A read error rethrows the stored error, a closed
     * store returns without emitting, and any other non-data state throws IllegalStateException.
     */
    private suspend fun readDataStore(collector: FlowCollector<Any?>) {
        val store = thirdArg as StoreImpl
        val state = withContext(store.scope.readContext(), StoreReadBlock(store, null, 2)) as StoreState
        if (state !is StoreData) {
            when (state) {
                is StoreUninitialized -> throw IllegalStateException(
                    "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542"
                )
                is StoreReadError -> throw state.error
                is StoreClosed -> return
                is StorePending -> throw IllegalStateException(
                    "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542"
                )
                else -> throw NoWhenBranchMatchedException()
            }
        }
        // The first value is emitted before the cached state flow is subscribed to.
        collector.emit(state.value)
        val states = store.stateCache.states
        val started = FlowTransform(0, StoreReadBlock(store, null, 0), states)
        val untilClosed = FlowTransform(2, started, SuspendStep(2, null, 4))
        // Leading elements are dropped by a predicate built from the initial state before the
        // remaining values reach the collector.
        val newer = FlowDropWhile(untilClosed, androidx.lifecycle.v_2(state, null, 10), 0)
        val values = BlockFlow(newer, 1)
        // The completion block runs on the store when the emitted flow completes, whether normally
        // or not.
        val flow = FlowCompletion(values, StoreCompletionBlock(store, null))
        collector.emitAll(flow)
    }
}
