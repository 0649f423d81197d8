/*
 * Runs one of several small storage and sync jobs as a suspending two-argument lambda, with the
 * integer variant fixed at construction choosing which job invokeSuspend performs. Most variants
 * take the database as their argument, set label to 1 and hand a prepared SQL query plus this
 * continuation to the shared query executor, returning either COROUTINE_SUSPENDED or the query's
 * result. When resumed with label 1, such a variant rethrows a failure or returns the delivered
 * value. Variants 10 to 13 finish without suspending and use label as a captured integer, which
 * create copies into each fresh instance, while variant 9 and the fallback variant loop over
 * suspensions and keep their loop state in argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.zennonix.task

import android.os.CancellationSignal
import android.util.Log

import com.zoho.apptics.core.AppticsDB
import com.zoho.apptics.core.AppticsDB_Impl

import app.crash.CrashStatsQuery
import crashstore.NonFatalStatsQuery
import crashstore.StatsQuery

import crashsync.CrashSyncTask

import cursors.CursorColumns
import cursors.CursorQueries

import debug.Debugger

import devicestore.DeleteByRowIdStatement
import app.tasks.DeviceInfoQuery

import engagementstore.EngagementStatsQuery

import feedbackstore.FeedbackEntity

import framecallbacks.FrameCallback

import frames.FrameClocks

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

import preferences.MutablePreferences

import settings.SettingsKeys

import statements.SharedStatement

import storage.StorageDatabase
import storage.StorageSupport
import storage.TransactionBlock

import sync.SyncTask

import tasks.PendingTask
import app.serialization.dispatch.TaskScope
import tasks.TaskSupport

import userstore.UserInfoQuery

/**
 * Several database and sync coroutine bodies sharing one class; [variant] selects the body that runs.
 */
class ZennonixDbTask(arity: Int, completion: Continuation<Any?>?, @JvmField val variant: Int) :
    SuspendLambda(arity, completion), Function2<Any?, Any?, Any?> {

    /** The lambda argument; while the last variant is suspended it holds the pending-task iterator. */
    @JvmField
    var argument: Any? = null

    /** Resume label; variants 10 to 13 never suspend and carry their captured value here instead. */
    @JvmField
    var label: Int = 0

    /**
     * Builds an instance that already carries a captured integer in label, with arity fixed at 2;
     * the marker parameter only tells this overload apart from the primary constructor.
     */
    constructor(label: Int, completion: Continuation<Any?>?, variant: Int, marker: Boolean) :
        this(2, completion, variant) {
        // Setting label after delegation overwrites the 0 the primary constructor leaves, so
        // variants 10 to 13 read this value as their data, for example a row id of 7 in variant
        // 12.
        this.label = label
    }

    /**
     * Each invocation gets its own instance so that label and argument, which hold resume state,
     * are never shared between concurrent runs.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val task = when (variant) {
            // Only the non-suspending variants copy label, because for them it is data rather than
            // a resume point; all other variants must start at label 0 or invokeSuspend would
            // treat the first call as a resume.
            10, 11, 12, 13 -> ZennonixDbTask(label, completion as Continuation<Any?>, variant, false)
            else -> ZennonixDbTask(2, completion as Continuation<Any?>, variant)
        }
        // The lambda's first argument is stored here and cast later to whatever the chosen variant
        // expects, such as the database, a TaskScope or MutablePreferences.
        task.argument = value
        return task as Continuation<Unit>
    }

    /**
     * Starts a run by creating a fresh instance and driving it once with a successful Unit result,
     * so the first pass through invokeSuspend sees label 0, or the captured value for variants 10
     * to 13.
     */
    override fun invoke(value: Any?, completion: Any?): Any? =
        (create(value, completion as Continuation<*>) as ZennonixDbTask).invokeSuspend(Result.success(Unit))

    /**
     * Acts as the state machine for every variant: label 0 means a first entry, label 1 means a
     * resume after a suspension, and any other value in a suspending variant throws
     * IllegalStateException.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The executor is read on every call even though only the query-based variants pass work
        // to it.
        val executor = StorageSupport.queryExecutor
        when (variant) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        // Rethrows any failure delivered with the first call before touching the
                        // argument.
                        result.getOrThrow()
                        val db = argument as AppticsDB
                        // Builds the action that the transaction block will run against the same
                        // database instance.
                        val action = DbTransactionAction(db, null, 0)
                        label = 1
                        // The label is set to 1 before the call so that, if the transaction
                        // suspends, the later resume lands in the branch that only checks the
                        // result.
                        if (StorageSupport.withTransaction(this, TransactionBlock(0, null, action, db), db) === suspended) {
                            return suspended
                        }
                    }
                    // After a resume the outcome of the transaction is only checked for failure;
                    // its value is dropped.
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // The variant yields Unit whether the transaction finished at once or after
                // resuming.
                return Unit
            }
            // Variants 1, 2 and 3 share one body, so they produce the same result from the same
            // call.
            1, 2, 3 -> {
                return when (label) {
                    0 -> {
                        result.getOrThrow()
                        val deviceDao = (argument as AppticsDB).H()
                        label = 1
                        // The value of this call is returned directly, either COROUTINE_SUSPENDED
                        // or the result obtained without suspending.
                        deviceDao.latestDeviceInfo(this)
                    }
                    // On resume the result delivered to the continuation becomes the return value,
                    // or its exception is rethrown.
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            4 -> {
                return when (label) {
                    0 -> {
                        result.getOrThrow()
                        val engagementDao = (argument as AppticsDB).I()
                        label = 1
                        // The query takes no bound parameters and yields a single row holding the
                        // row count of EngagementStats.
                        val query = StorageSupport.acquireQuery(0, "SELECT COUNT(*) FROM EngagementStats")
                        val signal = CancellationSignal()
                        // A new CancellationSignal is created for each run, and this continuation
                        // receives the result once the executor finishes.
                        executor.execute(engagementDao.database, signal, EngagementStatsQuery(engagementDao, query, 3), this)
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            5 -> {
                return when (label) {
                    0 -> {
                        result.getOrThrow()
                        val engagementDao = (argument as AppticsDB).I()
                        label = 1
                        // Selecting by rowId in descending order with LIMIT 1 returns only the
                        // most recently inserted row, or no row when the table is empty.
                        val query = StorageSupport.acquireQuery(0, "SELECT * FROM EngagementStats ORDER BY rowId DESC LIMIT 1")
                        val signal = CancellationSignal()
                        executor.execute(engagementDao.database, signal, EngagementStatsQuery(engagementDao, query, 1), this)
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            6 -> {
                return when (label) {
                    0 -> {
                        result.getOrThrow()
                        val crashDao = (argument as AppticsDB).G()
                        label = 1
                        // Counts rows in CrashStats, following the same suspend-and-resume pattern
                        // as the engagement count in variant 4.
                        val query = StorageSupport.acquireQuery(0, "SELECT COUNT(*) FROM CrashStats")
                        val signal = CancellationSignal()
                        executor.execute(crashDao.database, signal, CrashStatsQuery(crashDao, query, 3), this)
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            7 -> {
                return when (label) {
                    0 -> {
                        result.getOrThrow()
                        val crashDao = (argument as AppticsDB).G()
                        label = 1
                        // Grouping on all three selected columns returns each distinct combination
                        // of device, user and first attempt time once.
                        val query = StorageSupport.acquireQuery(
                            0,
                            "SELECT deviceRowId, userRowId, firstAttemptTimestamp FROM CrashStats GROUP BY deviceRowId, userRowId, firstAttemptTimestamp"
                        )
                        val signal = CancellationSignal()
                        executor.execute(crashDao.database, signal, CrashStatsQuery(crashDao, query, 0), this)
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            8 -> {
                return when (label) {
                    0 -> {
                        result.getOrThrow()
                        val nonFatalDao = (argument as AppticsDB).L()
                        label = 1
                        // Same grouped selection as variant 7, applied to NonFatalStats.
                        val query = StorageSupport.acquireQuery(
                            0,
                            "SELECT deviceRowId, userRowId, firstAttemptTimestamp FROM NonFatalStats GROUP BY deviceRowId, userRowId, firstAttemptTimestamp"
                        )
                        val signal = CancellationSignal()
                        executor.execute(nonFatalDao.database, signal, NonFatalStatsQuery(nonFatalDao, query, 1), this)
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            9 -> {
                val suspended = COROUTINE_SUSPENDED
                val scope: TaskScope
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        scope = argument as TaskScope
                    }
                    1 -> {
                        scope = argument as TaskScope
                        result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Keeps waiting for frames as long as the scope is active
                while (TaskSupport.isActive(scope.scopeContext())) {
                    // A new frame callback is built on each pass through the loop.
                    val callback = FrameCallback(20)
                    argument = scope
                    label = 1
                    // argument and label are stored before awaiting so that a resume restores the
                    // scope and continues the loop; the loop ends and returns Unit once the
                    // scope's context is no longer active.
                    if (FrameClocks.forContext(context).awaitFrame(callback, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Runs without suspending: it writes the captured label as the limit value, turns the
            // enabled flag off and resets the offset to 0.
            10 -> {
                result.getOrThrow()
                val preferences = argument as MutablePreferences
                preferences.set(SettingsKeys.limitKey, label)
                preferences.set(SettingsKeys.enabledKey, false)
                preferences.set(SettingsKeys.offsetKey, 0)
                return Unit
            }
            // Mirrors variant 10 with roles swapped: the captured label becomes the offset and the
            // limit is fixed at 200.
            11 -> {
                result.getOrThrow()
                val preferences = argument as MutablePreferences
                preferences.set(SettingsKeys.offsetKey, label)
                preferences.set(SettingsKeys.enabledKey, false)
                preferences.set(SettingsKeys.limitKey, 200)
                return Unit
            }
            // Deletes the row whose id is the captured label from two tables in turn, first
            // through the object returned by F() and then through the one returned by J(), without
            // suspending.
            12 -> {
                result.getOrThrow()
                val db = argument as AppticsDB
                val attachmentDao = db.F()
                val rowId = label
                val attachmentDb: StorageDatabase = attachmentDao.database as AppticsDB_Impl
                // This check runs before any statement is acquired, so a call from the main thread
                // fails with nothing left to release.
                attachmentDb.assertNotMainThread()
                val attachmentDelete: SharedStatement = attachmentDao.deleteStatement as DeleteByRowIdStatement
                val attachmentStatement = attachmentDelete.acquire()
                // The same widened id is bound into both delete statements, so both tables lose
                // the row with the same rowId.
                val id = rowId.toLong()
                attachmentStatement.bindLong(1, id)
                // Each delete runs in its own transaction; setTransactionSuccessful runs only if
                // executeUpdateDelete returns, so an exception ends the transaction without it,
                // and the statement is still released in finally.
                attachmentDb.beginTransaction()
                try {
                    attachmentStatement.executeUpdateDelete()
                    attachmentDb.setTransactionSuccessful()
                } finally {
                    attachmentDb.endTransaction()
                    attachmentDelete.release(attachmentStatement)
                }
                // The second delete starts only if the first one completed, because an exception
                // from the first block leaves the method before this point.
                val feedbackDao = db.J()
                val feedbackDb: StorageDatabase = feedbackDao.database as AppticsDB_Impl
                feedbackDb.assertNotMainThread()
                val feedbackDelete: SharedStatement = feedbackDao.deleteStatement as DeleteByRowIdStatement
                val feedbackStatement = feedbackDelete.acquire()
                feedbackStatement.bindLong(1, id)
                feedbackDb.beginTransaction()
                try {
                    feedbackStatement.executeUpdateDelete()
                    feedbackDb.setTransactionSuccessful()
                } finally {
                    feedbackDb.endTransaction()
                    feedbackDelete.release(feedbackStatement)
                }
                // The message is logged only when the debugger flag is on, and only after both
                // deletions have succeeded.
                if (Debugger.isEnabled()) {
                    Log.d(
                        "Zennonix Debug",
                        "Feedback and Attachment tables have been cleared from the foreground service.",
                        null
                    )
                }
                return Unit
            }
            // Loads one feedback row by the captured rowId without suspending and returns it, or
            // null when no row matches.
            13 -> {
                result.getOrThrow()
                val feedbackDao = (argument as AppticsDB).J()
                val rowId = label
                // The query is acquired with 1, next to the single placeholder that is bound on
                // the following line.
                val query = StorageSupport.acquireQuery(1, "SELECT * FROM FEEDBACKENTITY WHERE rowId = ?")
                query.bindLong(1, rowId.toLong())
                val database: StorageDatabase = feedbackDao.database as AppticsDB_Impl
                database.assertNotMainThread()
                val cursor = CursorQueries.query(database, query)
                // This stays null unless the cursor has a first row, and that null becomes the
                // return value.
                var entity: FeedbackEntity? = null
                try {
                    // Column positions are looked up by name before reading, so the mapping does
                    // not rely on the column order of SELECT *.
                    val deviceRowIdIndex = CursorColumns.indexOf(cursor, "deviceRowId")
                    val userRowIdIndex = CursorColumns.indexOf(cursor, "userRowId")
                    val rowIdIndex = CursorColumns.indexOf(cursor, "rowId")
                    val feedbackIdIndex = CursorColumns.indexOf(cursor, "feedbackId")
                    val feedInfoJsonIndex = CursorColumns.indexOf(cursor, "feedInfoJson")
                    val guestMamIndex = CursorColumns.indexOf(cursor, "guestMam")
                    val syncFailedCounterIndex = CursorColumns.indexOf(cursor, "syncFailedCounter")
                    // Only the first row is read; since rowId is the lookup key, at most one row
                    // is expected.
                    if (cursor.moveToFirst()) {
                        val deviceRowId = cursor.getInt(deviceRowIdIndex)
                        val userRowId = cursor.getInt(userRowIdIndex)
                        val feedback = FeedbackEntity(deviceRowId, userRowId)
                        feedback.rowId = cursor.getInt(rowIdIndex)
                        feedback.feedbackId = cursor.getLong(feedbackIdIndex)
                        val feedInfoJson: String? =
                            if (cursor.isNull(feedInfoJsonIndex)) null else cursor.getString(feedInfoJsonIndex)
                        // A null feedInfoJson column makes this line throw NullPointerException,
                        // so rows read here must store a value in it; guestMam below follows the
                        // same rule.
                        feedback.feedInfoJson = feedInfoJson!!
                        val guestMam: String? =
                            if (cursor.isNull(guestMamIndex)) null else cursor.getString(guestMamIndex)
                        feedback.guestMam = guestMam!!
                        feedback.syncFailedCounter = cursor.getInt(syncFailedCounterIndex)
                        entity = feedback
                    }
                } finally {
                    cursor.close()
                    // The cursor is closed and the query released even when reading throws, and
                    // this happens before entity is returned.
                    query.release()
                }
                return entity
            }
            // Fetches the uuid of the newest valid device row whose deviceId is not empty, and
            // returns an empty result when no row qualifies.
            14 -> {
                return when (label) {
                    0 -> {
                        result.getOrThrow()
                        val deviceDao = (argument as AppticsDB).H()
                        label = 1
                        val query = StorageSupport.acquireQuery(
                            0,
                            "SELECT uuid FROM ZennonixDeviceInfo WHERE deviceId != '' AND isValid = 1 ORDER BY rowId DESC LIMIT 1"
                        )
                        val signal = CancellationSignal()
                        executor.execute(deviceDao.database as StorageDatabase, signal, DeviceInfoQuery(deviceDao, query, 0), this)
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            // Issues the same query with the same arguments as variant 14, so both produce the
            // same value.
            15 -> {
                return when (label) {
                    0 -> {
                        result.getOrThrow()
                        val deviceDao = (argument as AppticsDB).H()
                        label = 1
                        val query = StorageSupport.acquireQuery(
                            0,
                            "SELECT uuid FROM ZennonixDeviceInfo WHERE deviceId != '' AND isValid = 1 ORDER BY rowId DESC LIMIT 1"
                        )
                        val signal = CancellationSignal()
                        executor.execute(deviceDao.database as StorageDatabase, signal, DeviceInfoQuery(deviceDao, query, 0), this)
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            16 -> {
                return when (label) {
                    0 -> {
                        result.getOrThrow()
                        val userDao = (argument as AppticsDB).N()
                        label = 1
                        // The isCurrent = 1 filter combined with LIMIT 1 gives at most one user
                        // row.
                        val query = StorageSupport.acquireQuery(0, "SELECT * FROM ZennonixUserInfo WHERE isCurrent = 1 LIMIT 1")
                        val signal = CancellationSignal()
                        executor.execute(userDao.database as StorageDatabase, signal, UserInfoQuery(userDao, query, 2), this)
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            17 -> {
                return when (label) {
                    0 -> {
                        result.getOrThrow()
                        val pushStatsDao = (argument as AppticsDB).M()
                        label = 1
                        // The query selects at most 20 rows with the highest rowIds above the
                        // bound value.
                        val query = StorageSupport.acquireQuery(1, "SELECT * FROM PNStats WHERE rowId > ? ORDER BY rowId DESC LIMIT 20")
                        // Binding 0 lets every row with a positive rowId pass the filter, so in
                        // effect the newest 20 rows come back.
                        query.bindLong(1, 0L)
                        val signal = CancellationSignal()
                        executor.execute(pushStatsDao.database as StorageDatabase, signal, StatsQuery(6, pushStatsDao, query), this)
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                val iterator: Iterator<*>
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val scope = argument as TaskScope
                        val list = ArrayList<Any?>()
                        // Starts one sync task per registered module type, plus a final common one
                        for (module in SdkModule.modules as LinkedHashSet<SdkModule>) {
                            if (module.moduleType() == SdkModuleType.ANALYTICS) {
                                // Tasks are started in the iteration order of the LinkedHashSet of
                                // modules, and a module matching none of the three types adds
                                // nothing.
                                list.add(TaskSupport.start(scope, SyncTask(2, null, 6)))
                            }
                            if (module.moduleType() == SdkModuleType.LOGGER) {
                                list.add(TaskSupport.start(scope, SyncTask(2, null, 7)))
                            }
                            if (module.moduleType() == SdkModuleType.CRASH_TRACKER) {
                                list.add(TaskSupport.start(scope, CrashSyncTask(2, null)))
                            }
                        }
                        // The final sync task is added on every run, even when no module matched.
                        list.add(TaskSupport.start(scope, SyncTask(2, null, 8)))
                        // All tasks are started before the first await, so the loop below only
                        // waits on work that is already running.
                        iterator = list.iterator()
                    }
                    1 -> {
                        // On resume the saved iterator is restored, so waiting continues with the
                        // task after the one that just completed.
                        iterator = argument as Iterator<*>
                        result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                while (iterator.hasNext()) {
                    val pending = iterator.next() as PendingTask
                    // The iterator is saved before awaiting because it is the only record of how
                    // far through the list the loop has got.
                    argument = iterator
                    label = 1
                    // Tasks are awaited one at a time in list order, and a failure rethrown on
                    // resume stops the loop before the remaining tasks are awaited.
                    if (pending.await(this) === suspended) {
                        return suspended
                    }
                }
                // Unit is returned only after every task in the list has been awaited.
                return Unit
            }
        }
    }
}
