/*
 * Runs one of six tasks chosen by an integer code: code 0 reads every ANR sync row from a query
 * into a list, 1 and 2 insert an ANR record or a device sync row inside a transaction, 3 deletes a
 * stats record inside a transaction, 4 runs a barcode detector on an image inside a named trace, 5
 * reads at most one auth token record, and any other code reads notification sync rows. The
 * untyped entity and param are cast per branch, so a caller must pair each code with the matching
 * object types or the cast throws ClassCastException. Every query branch closes its cursor and
 * releases its RoomSQLiteQuery in a finally block, so a query object passed in is used up by one
 * call.
 */
package app.crash

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import app.auth.AuthDatabaseHolder
import app.auth.AuthTokenRecord
import app.barcode.BarcodeDetectorWrapper
import app.common.CursorColumnIndex
import app.common.DatabaseQueries
import app.common.NoOpTaskTrace
import app.common.TaskTrace
import app.common.TraceEnvironment
import app.notification.NotificationDatabaseHolder
import app.notification.NotificationSyncRecord
import app.vision.ImageSource
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Callable

/**
 * Runs one of several database or image detection tasks, selected by [type], as a [Callable].
 */
class DatabaseQueryCallable(
    private val type: Int, private val entity: Any, private val param: Any
) : Callable<Any> {

    /**
     * Selects code 4 and stores the image as entity and the source as param, so call reads them
     * back in the reverse of this parameter order.
     */
    constructor(source: ImageSource, image: InputImage) : this(4, image, source)

    /**
     * Runs the task selected by [type].
     *
     * @return The result of the executed task.
     */
    override fun call(): Any? {
        // Each branch yields its own result type (a list, a DAO return value, Unit, a detector
        // result or a nullable record), so callers must cast the returned Any? according to the
        // code they passed.
        return when (type) {
            0 -> {
                val dao = (entity as EngagementRepository).database
                val second = param as RoomSQLiteQuery
                // The query runs on the database held by the repository; the cursor belongs to
                // this branch and is closed below.
                val _cursor: Cursor = DatabaseQueries.query(dao, second)
                try {
                    // Column indexes are resolved once by name before the loop, so each row is
                    // then read by index rather than by name.
                    val _cursorIndexOfDeviceRowId: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "deviceRowId")
                    val _cursorIndexOfUserRowId: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "userRowId")
                    val _cursorIndexOfTimeStamp: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "timeStamp")
                    val _cursorIndexOfRowId: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "rowId")
                    val _cursorIndexOfAnrJson: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "anrJson")
                    val _cursorIndexOfSyncFailedCounter: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "syncFailedCounter")
                    val _cursorIndexOfSessionStartTime: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "sessionStartTime")
                    val _cursorIndexOfRetryCount: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "retryCount")
                    val _cursorIndexOfFirstAttemptTimestamp: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "firstAttemptTimestamp")
                    val _cursorIndexOfLastAttemptTimestamp: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "lastAttemptTimestamp")
                    // Sized to the cursor's row count so the list does not grow while filling; a
                    // query with no rows returns an empty list, never null.
                    val _result: MutableList<AnrSyncRecord> = ArrayList<AnrSyncRecord>(_cursor.count)
                    while (_cursor.moveToNext()) {
                        val _item: AnrSyncRecord
                        val _tmpDeviceRowId: Int
                        _tmpDeviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId)
                        val _tmpUserRowId: Int
                        _tmpUserRowId = _cursor.getInt(_cursorIndexOfUserRowId)
                        val _tmpTimeStamp: Long
                        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp)
                        // Only the timestamp, device row id and user row id go through the
                        // constructor, in that order, which differs from the column lookup order
                        // above; the other seven fields are assigned after construction.
                        _item = AnrSyncRecord(
                            _tmpTimeStamp,
                            _tmpDeviceRowId,
                            _tmpUserRowId
                        )
                        val _tmpRowId: Int
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId)
                        _item.rowId = _tmpRowId
                        val _tmpAnrJson: String
                        // Stored in a non-null String, so this branch relies on anrJson never
                        // being NULL; the auth branch below guards its nullable columns with
                        // isNull instead.
                        _tmpAnrJson = _cursor.getString(_cursorIndexOfAnrJson)
                        _item.anrJson = _tmpAnrJson
                        val _tmpSyncFailedCounter: Int
                        _tmpSyncFailedCounter = _cursor.getInt(_cursorIndexOfSyncFailedCounter)
                        _item.syncFailedCounter = _tmpSyncFailedCounter
                        val _tmpSessionStartTime: Long
                        _tmpSessionStartTime = _cursor.getLong(_cursorIndexOfSessionStartTime)
                        _item.sessionStartTime = _tmpSessionStartTime
                        val _tmpRetryCount: Int
                        _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount)
                        _item.retryCount = _tmpRetryCount
                        val _tmpFirstAttemptTimestamp: Long
                        _tmpFirstAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstAttemptTimestamp)
                        _item.firstAttemptTimestamp = _tmpFirstAttemptTimestamp
                        val _tmpLastAttemptTimestamp: Long
                        _tmpLastAttemptTimestamp = _cursor.getLong(_cursorIndexOfLastAttemptTimestamp)
                        _item.lastAttemptTimestamp = _tmpLastAttemptTimestamp
                        _result.add(_item)
                    }
                    // The list is the value of the try block; the finally block still runs before
                    // it is returned.
                    _result
                } finally {
                    // Closing the cursor and then releasing the query happens even when reading a
                    // row throws; after release the RoomSQLiteQuery must not be executed again.
                    _cursor.close()
                    second.release()
                }
            }
            1 -> {
                val dao = (entity as EngagementRepository)
                val database = dao.database
                // Wrapping the single insert in a transaction means it is committed only when
                // setTransactionSuccessful is reached.
                database.beginTransaction()
                try {
                    val result = dao.engagementDao.insert(param as AnrSyncRecord)
                    // Reached only if insert returned normally; if it threw, endTransaction in the
                    // finally block rolls the insert back and the exception propagates out of
                    // call.
                    database.setTransactionSuccessful()
                    result
                } finally {
                    database.endTransaction()
                }
            }
            2 -> {
                val dao = (entity as CrashStatsDao)
                val database = dao.database
                database.beginTransaction()
                try {
                    // Same commit-or-roll-back pattern as code 1, applied to the device sync DAO.
                    val result = dao.deviceSyncDao.insert(param as DeviceSyncRow)
                    database.setTransactionSuccessful()
                    result
                } finally {
                    database.endTransaction()
                }
            }
            3 -> {
                val dao = (entity as NonFatalStatsDao)
                val database = dao.database
                database.beginTransaction()
                try {
                    // Any result of delete is discarded, and call returns Unit for this code.
                    dao.statsDao.delete(param as StatsRecord)
                    database.setTransactionSuccessful()
                    Unit
                } finally {
                    database.endTransaction()
                }
            }
            4 -> {
                // This is the only branch that touches no database; the detector comes from param
                // and the image from entity.
                val wrapper = param as BarcodeDetectorWrapper
                val image = entity as InputImage
                TraceEnvironment.ensureInitialized()
                TraceEnvironment.ensureInitialized()
                // Run the detector inside the trace registered for this task name
                val trace: TaskTrace
                if (!"".toBoolean()) {
                    trace = NoOpTaskTrace.INSTANCE
                } else {
                    // Traces are kept in a shared map keyed by name and created on first use, so
                    // every later run of this branch reuses the same TaskTrace instance.
                    val traces = TaskTrace.traces
                    if (traces["detectorTaskWithResource#run"] == null) {
                        traces["detectorTaskWithResource#run"] = TaskTrace("detectorTaskWithResource#run")
                    }
                    trace = traces["detectorTaskWithResource#run"] as TaskTrace
                }
                // Started just before detection so the trace covers only the detect call.
                trace.start()
                val result = try {
                    wrapper.detector.detect(image)
                } catch (e: Throwable) {
                    try {
                        trace.close()
                    } catch (e1: Throwable) {
                        e.addSuppressed(e1)
                    }
                    throw e
                }
                // Success path: the trace is closed before the detector's result is returned.
                trace.close()
                result
            }
            5 -> {
                val dao = (entity as AuthDatabaseHolder).database
                val second = param as RoomSQLiteQuery
                // Same cursor ownership as code 0: the cursor is closed and the query released in
                // the finally block below.
                val _cursor: Cursor = DatabaseQueries.query(dao, second)
                try {
                    val _cursorIndexOfMappedDeviceId: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "mappedDeviceId")
                    val _cursorIndexOfAuthToken: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "authToken")
                    val _cursorIndexOfFetchedTimeInMillis: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "fetchedTimeInMillis")
                    val _cursorIndexOfIsAnonymous: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "isAnonymous")
                    val _cursorIndexOfAnonymousIdTime: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "anonymousIdTime")
                    val _cursorIndexOfMappedIdForRefresh: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "mappedIdForRefresh")
                    val _cursorIndexOfMappedUserIds: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "mappedUserIds")
                    val _result: AuthTokenRecord?
                    if (_cursor.moveToFirst()) {
                        val _tmpMappedDeviceId: String?
                        _tmpMappedDeviceId = if (_cursor.isNull(_cursorIndexOfMappedDeviceId)) {
                            null
                        } else {
                            _cursor.getString(_cursorIndexOfMappedDeviceId)
                        }
                        val _tmpAuthToken: String?
                        _tmpAuthToken = if (_cursor.isNull(_cursorIndexOfAuthToken)) {
                            null
                        } else {
                            _cursor.getString(_cursorIndexOfAuthToken)
                        }
                        val _tmpFetchedTimeInMillis: Long
                        _tmpFetchedTimeInMillis = _cursor.getLong(_cursorIndexOfFetchedTimeInMillis)
                        val _tmpIsAnonymous: Boolean
                        val _tmp: Int
                        _tmp = _cursor.getInt(_cursorIndexOfIsAnonymous)
                        // The integer column becomes a Boolean: 0 gives false and any other value,
                        // such as 1 or -1, gives true.
                        _tmpIsAnonymous = _tmp != 0
                        _result =
                            AuthTokenRecord(
                                _tmpMappedDeviceId,
                                _tmpAuthToken,
                                _tmpFetchedTimeInMillis,
                                _tmpIsAnonymous
                            )
                        val _tmpAnonymousIdTime: Long
                        _tmpAnonymousIdTime = _cursor.getLong(_cursorIndexOfAnonymousIdTime)
                        _result.anonymousIdTime = _tmpAnonymousIdTime
                        val _tmpMappedIdForRefresh: String
                        _tmpMappedIdForRefresh = _cursor.getString(_cursorIndexOfMappedIdForRefresh)
                        _result.mappedIdForRefresh = _tmpMappedIdForRefresh
                        val _tmpMappedUserIds: String
                        _tmpMappedUserIds = _cursor.getString(_cursorIndexOfMappedUserIds)
                        val _tmpCollection: MutableList<String> = mutableListOf()
                        // The comma-joined string becomes a list: "a,b" gives ["a", "b"], "a,"
                        // gives ["a", ""], and an empty string gives an empty list instead of
                        // [""], which is why the length check comes before the split.
                        if (_tmpMappedUserIds.length > 0) {
                            for (_tmpItem in _tmpMappedUserIds.split(",")) {
                                _tmpCollection.add(_tmpItem)
                            }
                        }
                        _result.mappedUserIds = _tmpCollection
                    } else {
                        _result = null
                    }
                    _result
                } finally {
                    _cursor.close()
                    second.release()
                }
            }
            else -> {
                // Any code other than 0 through 5 lands here, so for example 6 and -1 both run the
                // notification query.
                val dao = (entity as NotificationDatabaseHolder).database
                val second = param as RoomSQLiteQuery
                val _cursor: Cursor = DatabaseQueries.query(dao, second)
                try {
                    val _cursorIndexOfRowId: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "rowId")
                    val _cursorIndexOfDeviceRowId: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "deviceRowId")
                    val _cursorIndexOfIsAnon: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "isAnon")
                    val _cursorIndexOfStatus: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "status")
                    val _cursorIndexOfTimeStamp: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "timeStamp")
                    val _cursorIndexOfNotificationId: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "notificationId")
                    val _cursorIndexOfSyncFailedCounter: Int = CursorColumnIndex.getColumnIndexOrThrow(_cursor, "syncFailedCounter")
                    // As in code 0, a query with no rows yields an empty list.
                    val _result: MutableList<NotificationSyncRecord> = ArrayList<NotificationSyncRecord>(_cursor.count)
                    while (_cursor.moveToNext()) {
                        val _item: NotificationSyncRecord
                        val _tmpRowId: Int
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId)
                        val _tmpDeviceRowId: Int
                        _tmpDeviceRowId = _cursor.getInt(_cursorIndexOfDeviceRowId)
                        val _tmpIsAnon: Boolean
                        val _tmp: Int
                        _tmp = _cursor.getInt(_cursorIndexOfIsAnon)
                        // Same zero-or-not conversion as isAnonymous in code 5.
                        _tmpIsAnon = _tmp != 0
                        val _tmpStatus: Int
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus)
                        val _tmpTimeStamp: Long
                        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp)
                        val _tmpNotificationId: Long
                        _tmpNotificationId = _cursor.getLong(_cursorIndexOfNotificationId)
                        // Six columns go through the constructor; syncFailedCounter is the only
                        // field set afterwards.
                        _item = NotificationSyncRecord(
                            _tmpRowId,
                            _tmpDeviceRowId,
                            _tmpIsAnon,
                            _tmpStatus,
                            _tmpTimeStamp,
                            _tmpNotificationId
                        )
                        val _tmpSyncFailedCounter: Int
                        _tmpSyncFailedCounter = _cursor.getInt(_cursorIndexOfSyncFailedCounter)
                        _item.syncFailedCounter = _tmpSyncFailedCounter
                        _result.add(_item)
                    }
                    _result
                } finally {
                    // Same close-then-release order as the other query branches.
                    _cursor.close()
                    second.release()
                }
            }
        }
    }
}
