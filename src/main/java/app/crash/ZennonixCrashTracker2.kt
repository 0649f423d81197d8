/*
 * Collects stored crash and non-fatal error records, uploads them in batches capped by serialized
 * length (one batch per window loaded from the database), and accepts new stats for storage.
 * syncCrashes and syncNonFatals share one flow: load windows, apply a preference-based cooldown,
 * run CutoffCoroutine with a point seven days back, gather rows, reshape them with
 * formatErrorArray, send them, then either mark the type as throttled or hand the response to
 * CrashClearAction. Both sync paths read and write the lastExceptionsSyncedTime and
 * isExceptionSyncBlocked preferences, so a sync of one kind also delays the other. addNonFatalStat
 * and sendCrashStat take in new stats after checking tracking flags. The row-id lookups bump sync
 * attempt counters before passing rows to DeleteStatsLambda.
 */
package app.crash

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.zennonix.task.ZennonixDatabase
import app.zennonix.task.ZennonixDbTask
import app.zennonix.task.ZennonixState
import app.zennonix.task.encryptData
import app.zennonix.task.runDbTask
import app.auth.AuthProtocol
import app.auth.PermissionInfo
import app.auth.SyncErrorType
import app.coroutine.CutoffCoroutine
import db.DebugLogger
import app.telnovan.PersonalSuspendAction
import app.stats.SendStatAction
import app.sync.SyncDispatcher
import app.tasks.AppBackgroundCoroutine
import app.tasks.DeviceManager
import app.tasks.DeviceTrackingState
import app.tasks.MetaProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

/**
 * Holds the database, preferences and tracking-state collaborators that the sync and intake
 * methods use; addNonFatalStat launches its work on workerDispatcher, which defaults to
 * Dispatchers.IO, while requests and SendStatAction use Dispatchers.IO directly.
 */
public class ZennonixCrashTracker2(
    private val context: Context,
    private val zennonixDB: ZennonixDatabase,
    private val zennonixAuthProtocol: AuthProtocol,
    private val zennonixDeviceManager: DeviceManager,
    private val zennonixUserManager: SyncDispatcher,
    private val zennonixDeviceTrackingState: DeviceTrackingState,
    private val preferences: SharedPreferences,
    private val workerDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : CrashTracker {
    private val sharedLock = Mutex()

    /**
     * Upper bound, in characters of the serialized JSON array, for one upload batch; the gather
     * loops stop adding rows once the next row would push the batch past it.
     */
    private val maxBodyLength = 500000

    private val maxRetryCount = 3

    private val maxBatchSize = 3

    /**
     * Each of these holds the dateLastError of the first row loaded by the matching row-id lookup,
     * not an actual row id.
     */
    private val lastCrashRowId = AtomicLong(0L)
    private val lastNonFatalRowId = AtomicLong(0L)

    private val crashSyncLock = Mutex()
    private val nonFatalSyncLock = Mutex()

    /**
     * Fetches the stats for the specified type and converts them into a Stats object.
     *
     * @param type The type of the stat. It can be 1 for crash stat and 2 for non-fatal type.
     * @return The Stats object or null if the type is invalid.
     */
    private suspend fun fetchStatsByType(type: Int, ids: ArrayList<Int>): StatsSummary? {
        // Picks the lookup by type. For types 1 and 2 the result is never null; when no row
        // matches, a summary whose three fields are all null is returned. The lookups also bump
        // attempt counters and run DeleteStatsLambda, so calling this changes stored data.
        return when (type) {
            1 -> {
                val crashStat = getCrashStatsByRowId(ids)
                StatsSummary(
                    crashStat?.syncAttempts,
                    crashStat?.firstSyncAttemptTime,
                    crashStat?.dateLastError,
                )
            }

            2 -> {
                val nonFatalStat = getNonFatalStatsByRowId(ids)
                StatsSummary(
                    nonFatalStat?.syncAttempts,
                    nonFatalStat?.firstSyncAttemptTime,
                    nonFatalStat?.dateLastError,
                )
            }

            else -> {
                // Any other type, such as 0 or 3, yields null.
                null
            }
        }
    }

    internal suspend fun syncCrashes() {
        // A null or non-list result leaves cutoffList null, and nothing is sent. This load runs
        // before the cooldown checks below, so it happens even when the method then returns early.
        val cutoffList =
            zennonixDB.runDbTask(
                ZennonixDbTask(2, null, 7),
            ) as? List<CleanupWindow>
        val lastExceptionsSyncedTime = preferences.getLong("lastExceptionsSyncedTime", 0)
        // abs makes a stored time in the future count as lag too. Example: a sync 10,000 ms ago
        // gives 10000, inside 1..15000, so the call returns. A lag of exactly 0 passes, and so
        // does the default of 0, which gives a lag equal to the current epoch time.
        val laggingTime = abs(lastExceptionsSyncedTime - System.currentTimeMillis())
        if (laggingTime in 1..15000) {
            if (DebugLogger.isDebugLoggingEnabled()) {
                Log.d(AC_TAG, "Crashes cannot be flushed within 15seconds interval.", null)
            }
            return
        }
        // After a throttling response, syncs are refused until at least 60,000 ms have passed
        // since the last recorded sync. For example, a lag of 30,000 returns, while a lag of
        // 70,000 proceeds, and the next response then clears or sets the flag again.
        if (preferences.getBoolean("isExceptionSyncBlocked", false) && laggingTime < 60000) {
            if (DebugLogger.isDebugLoggingEnabled()) {
                Log.d(AC_TAG, "Crashes cannot be synced at this moment, Throttling Error", null)
            }
            return
        }
        // CutoffCoroutine with kind 1 runs only when windows exist, and its result is ignored.
        if (!cutoffList.isNullOrEmpty()) {
            val calendar =
                Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_MONTH, -7)
                }
            zennonixDB.runDbTask(
                CutoffCoroutine(
                    this@ZennonixCrashTracker2,
                    calendar,
                    null,
                    1,
                ),
            ) // this value not taking for further calculations
        }
        // Each window gets its own batch, id list and request; a throttling response ends the
        // method, so later windows are not sent.
        cutoffList?.forEach { data ->
            val statArray = JSONArray()
            val ids = arrayListOf<Int>()
            var rowData =
                zennonixDB
                    .runDbTask(
                        StatsQueryLambda(data, null, 0),
                    ) as? DeviceSyncRow
            // Tracks the length of the whole serialized array, brackets and commas included,
            // rather than a sum of row lengths.
            var statsArraySize = 0
            while (rowData != null && statsArraySize < maxBodyLength) {
                // Example: with statsArraySize 499,800, a 150-character row fits (499,950) but a
                // 300-character row does not, so the loop breaks and that row is not sent in this
                // batch. A first row longer than 500,000 leaves the array empty, so that window
                // sends nothing.
                if (rowData.json.length + statsArraySize <= maxBodyLength) {
                    statArray.put(JSONObject(rowData.json))
                    ids.add(rowData.rowId)
                    // Recomputed from the full array: a single row that serializes to 300
                    // characters gives 302 because of the enclosing brackets.
                    statsArraySize = statArray.toString().length
                    // Advances to the next row of the same window, using the current row as the
                    // position.
                    rowData =
                        zennonixDB
                            .runDbTask(FetchCrashRecordLambda(rowData, data, null)) as? DeviceSyncRow
                } else {
                    if (DebugLogger.isDebugLoggingEnabled()) {
                        Log.d(
                            AC_TAG,
                            "ZennonixCrashTracker - The crash body length has exceeded ${(
                                rowData.json.length +
                                    statsArraySize
                            )}.",
                            null,
                        )
                    }
                    break
                }
            }
            if (statArray.length() > 0) {
                val userId = data.userId
                val appVersion = data.appVersion
                // Reshapes rows into the upload format before sending; rows that already carry
                // errortype pass through unchanged.
                val errorArray = ZennonixCrashTracker2.formatErrorArray(statArray)
                // Runs the authenticated request on Dispatchers.IO with kind 1 for crashes. The
                // result is cast with as, so any result other than PermissionInfo throws
                // ClassCastException.
                val response = withContext(
                    Dispatchers.IO,
                    RequestWithAuthLambda(false, this@ZennonixCrashTracker2, userId, appVersion, 1, ids, errorArray, null),
                ) as PermissionInfo
                // An unknown-host result does not start the cooldown, so a retry is not held back
                // by it; every other result, success or error, stamps the current time.
                if (response.errorType != SyncErrorType.UNKNOWN_HOST) {
                    preferences.edit().putLong(
                        "lastExceptionsSyncedTime",
                        System.currentTimeMillis(),
                    ).apply()
                }
                // Throttling sets the block flag, runs AppBackgroundCoroutine with code 7 on the
                // batch ids and returns, skipping the remaining windows.
                if (response.errorType == SyncErrorType.URL_THROTTLING_ERROR) {
                    preferences.edit().putBoolean("isExceptionSyncBlocked", true).apply()
                    zennonixDB.runDbTask(
                        AppBackgroundCoroutine(
                            7,
                            ids,
                            this@ZennonixCrashTracker2,
                            null,
                        ),
                    )
                    return
                } else {
                    // Any response that is not a throttling error clears the block flag and hands
                    // the response and ids to CrashClearAction with kind 0.
                    preferences.edit().putBoolean("isExceptionSyncBlocked", false)
                        .apply()
                    zennonixDB.runDbTask(
                        CrashClearAction(
                            response,
                            ids,
                            this@ZennonixCrashTracker2,
                            null,
                            0,
                        ),
                    )
                }
            } else {
                if (DebugLogger.isDebugLoggingEnabled()) {
                    Log.d(
                        AC_TAG,
                        "ZennonixCrashTracker - Crash Stats Array is Empty.",
                        null,
                    )
                }
            }
        }
    }

    /**
     * Same flow as syncCrashes for non-fatal rows, with these differences: the cooldown checks run
     * before windows are loaded and return without logging, windows come from code 8, rows are
     * StatsRecord, and the request, throttle and clear steps use the non-fatal codes. Because the
     * cooldown preferences are shared, a crash sync within the last 15 seconds also blocks this
     * one.
     */
    internal suspend fun syncNonFatals() {
        val lastExceptionsSyncedTime = preferences.getLong("lastExceptionsSyncedTime", 0)
        val laggingTime = abs(lastExceptionsSyncedTime - System.currentTimeMillis())
        if (laggingTime in 1..15000) {
            return
        }
        if (preferences.getBoolean("isExceptionSyncBlocked", false) && laggingTime < 60000) {
            return
        }
        val cutoffList =
            zennonixDB.runDbTask(
                ZennonixDbTask(
                    2,
                    null,
                    8,
                ),
            ) as? List<CleanupWindow>
        if (cutoffList.isNullOrEmpty().not()) {
            val calendar =
                Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_MONTH, -7)
                }
            zennonixDB.runDbTask(
                CutoffCoroutine(
                    this@ZennonixCrashTracker2,
                    calendar,
                    null,
                    2,
                ),
            ) // this value not taking for further calculations
        }
        cutoffList?.forEach { data ->
            val statArray = JSONArray()
            val ids = arrayListOf<Int>()
            // Code 1 selects non-fatal rows for the window, where syncCrashes uses 0.
            var rowData =
                zennonixDB
                    .runDbTask(StatsQueryLambda(data, null, 1)) as? StatsRecord
            var statsArraySize = 0
            while (rowData != null && statsArraySize < maxBodyLength) {
                if (rowData.json.length + statsArraySize <= maxBodyLength) {
                    statArray.put(JSONObject(rowData.json))
                    ids.add(rowData.rowId)
                    statsArraySize = statArray.toString().length
                    rowData =
                        zennonixDB
                            .runDbTask(FetchStatsRecordLambda(rowData, data, null)) as? StatsRecord
                } else {
                    if (DebugLogger.isDebugLoggingEnabled()) {
                        Log.d(
                            AC_TAG,
                            "ZennonixCrashTracker - The crash body length has exceeded ${(
                                rowData.json.length +
                                    statsArraySize
                            )}.",
                            null,
                        )
                    }
                    break
                }
            }
            if (statArray.length() > 0) {
                val userId = data.userId
                val appVersion = data.appVersion
                val errorArray = formatErrorArray(statArray)
                // Kind 2 marks the batch as non-fatal in the request.
                val response = withContext(
                    Dispatchers.IO,
                    RequestWithAuthLambda(false, this@ZennonixCrashTracker2, userId, appVersion, 2, ids, errorArray, null),
                ) as PermissionInfo
                if (response.errorType != SyncErrorType.UNKNOWN_HOST) {
                    preferences.edit().putLong(
                        "lastExceptionsSyncedTime",
                        System.currentTimeMillis(),
                    ).apply()
                }
                if (response.errorType == SyncErrorType.URL_THROTTLING_ERROR) {
                    preferences.edit().putBoolean("isExceptionSyncBlocked", true).apply()
                    // On throttling, the ids go to PersonalSuspendAction with code 1, in the place
                    // where the crash path uses AppBackgroundCoroutine.
                    zennonixDB.runDbTask(
                        PersonalSuspendAction(
                            1,
                            ids,
                            this@ZennonixCrashTracker2,
                            null,
                        ),
                    )
                    return
                } else {
                    preferences.edit().putBoolean("isExceptionSyncBlocked", false)
                        .apply()
                    // Kind 1 tells CrashClearAction that these ids are non-fatal rows.
                    zennonixDB.runDbTask(
                        CrashClearAction(
                            response,
                            ids,
                            this@ZennonixCrashTracker2,
                            null,
                            1,
                        ),
                    )
                }
            } else {
                if (DebugLogger.isDebugLoggingEnabled()) {
                    Log.d(
                        AC_TAG,
                        "ZennonixCrashTracker - Non fatal Stats Array is Empty.",
                        null,
                    )
                }
            }
        }
    }

    /**
     * Wraps the formatted array with metadata from metaProvider under the keys meta and
     * exceptiondetails, serializes it, and returns the output of encryptData rather than plain
     * JSON.
     */
    fun buildExceptionPayload(
        errorArray: JSONArray,
        metaProvider: MetaProvider,
    ): String {
        val payload = JSONObject().apply {
            put("meta", metaProvider.buildMeta())
            put("exceptiondetails", errorArray)
        }.toString()
        return encryptData(context, payload)
    }

    /**
     * Returns at once. Each call builds a new scope on workerDispatcher that nothing keeps a
     * reference to, so the caller cannot await or cancel the storing work.
     */
    override fun addNonFatalStat(
        statJson: JSONObject,
    ) {
        val sessionStartTime = ZennonixState.sessionStartTime
        // A session start time of 0 drops the stat with only a debug log; it is not queued.
        if (sessionStartTime == 0L) {
            if (DebugLogger.isDebugLoggingEnabled()) {
                Log.d(AC_TAG, "ZennonixCrashTracker - Session start time is 0, cannot add non-fatal stats.", null)
            }
            return
        } else if (zennonixDeviceTrackingState.isCrashTrackerEnabled() &&
            !DebugLogger.isVersionArchived() &&
            DebugLogger.isErrorTrackingEnabled()
        ) {
            // All three gates must pass: crash tracker enabled, version not archived and error
            // tracking on. LoadDataAction receives the session start time read above.
            CoroutineScope(workerDispatcher).launch(
                block = LoadDataAction(
                    this@ZennonixCrashTracker2,
                    sessionStartTime,
                    statJson,
                    null,
                ),
            )
        } else {
            if (DebugLogger.isDebugLoggingEnabled()) {
                Log.d(
                    AC_TAG,
                    "ZennonixCrashTracker - The Crash Tracker has been disabled," +
                        " the app version has been archived," +
                        " or the Crash Tracker module was not " +
                        "added.",
                    null,
                )
            }
            // This second log gives each gate's value, so the failing one can be identified.
            val message =
                "ZennonixCrashTracker - Zennonix Crash Tracker: ${zennonixDeviceTrackingState.isCrashTrackerEnabled()}, " +
                    "Version Archived: " +
                    "${DebugLogger.isVersionArchived()}, Error Tracking Status: ${DebugLogger.isErrorTrackingEnabled()}"
            if (DebugLogger.isDebugLoggingEnabled()) {
                Log.d(
                    AC_TAG,
                    message,
                    null,
                )
            }
        }
    }

    /**
     * Code 6 is read as a count; a null or non-Int result counts as no pending crashes.
     */
    override suspend fun hasPendingCrashes(): Boolean {
        val crashesCount =
            zennonixDB
                .runDbTask(
                    ZennonixDbTask(2, null, 6),
                ) as? Int
        return crashesCount != null && crashesCount > 0
    }

    /**
     * Gated on the setting from zennonixUserManager, not on the device tracking flags that
     * addNonFatalStat checks; when the setting is off, the stat is dropped. Otherwise
     * SendStatAction runs on Dispatchers.IO and the caller suspends until it finishes, with
     * statJson passed on even when null.
     */
    override suspend fun sendCrashStat(
        statJson: JSONObject?,
        errProcess: Boolean,
    ) {
        val isCrashEnabled = zennonixUserManager.isCrashTrackingEnabled()
        if (!isCrashEnabled) {
            if (DebugLogger.isDebugLoggingEnabled()) {
                Log.d(
                    AC_TAG,
                    "Crash tracking for the current customer ID is" +
                        " turned off in the Zennonix Console.",
                    null,
                )
            }
            return
        }
        withContext(
            Dispatchers.IO,
            SendStatAction(this@ZennonixCrashTracker2, statJson, errProcess, null),
        )
    }

    /**
     * Loads crash rows for the ids with SelectStatsByRowIdsLambda kind 1, bumps each row's attempt
     * counter, passes the updated list to DeleteStatsLambda kind 1, and returns the first row.
     * That row is the same instance as the list's first element, so it already carries the bumped
     * counter.
     */
    suspend fun getCrashStatsByRowId(ids: ArrayList<Int>): DeviceSyncRow? {
        val crashStats =
            zennonixDB
                .runDbTask(
                    SelectStatsByRowIdsLambda(
                        ids,
                        null,
                        1,
                    ),
                ) as? List<DeviceSyncRow>
        val crashData =
            crashStats
                ?.firstOrNull()

        // Covers an empty list, a null result and a result of the wrong type alike.
        if (crashData == null) {
            // Log or handle the case where no engagement data is found for the given ID
            if (DebugLogger.isDebugLoggingEnabled()) {
                Log.d(
                    AC_TAG,
                    "Engagement with rowId $ids not found.",
                    null,
                )
            }
            return null
        }
        val currentTime = System.currentTimeMillis()
        lastCrashRowId.set(crashData.dateLastError)

        // A first attempt sets the count to 1 and stamps firstSyncAttemptTime; later attempts only
        // increment, so 2 becomes 3 and the original first time is kept.
        crashStats?.forEach { stat ->
            if (stat.syncAttempts == 0) {
                stat.syncAttempts = 1
                stat.firstSyncAttemptTime = currentTime
            } else {
                stat.syncAttempts += 1
            }
        }
        zennonixDB.runDbTask(
            DeleteStatsLambda(crashStats, null, 1),
        )
        return crashData
    }

    /**
     * Non-fatal counterpart: rows come from NonFatalQuery with code 0 and go to DeleteStatsLambda
     * with kind 2, with the same counter update and first-row return.
     */
    suspend fun getNonFatalStatsByRowId(ids: ArrayList<Int>): StatsRecord? {
        val nonFatalStats =
            zennonixDB
                .runDbTask(
                    NonFatalQuery(
                        ids,
                        null,
                        0,
                    ),
                ) as? List<StatsRecord>
        val nonFatalData =
            nonFatalStats
                ?.firstOrNull()

        if (nonFatalData == null) {
            // Log or handle the case where no engagement data is found for the given ID
            if (DebugLogger.isDebugLoggingEnabled()) {
                Log.d(
                    AC_TAG,
                    "Non fatal with rowId $ids not found.",
                    null,
                )
            }
            return null
        }
        val currentTime = System.currentTimeMillis()
        lastNonFatalRowId.set(nonFatalData.dateLastError)

        nonFatalStats?.forEach { stat ->
            if (stat.syncAttempts == 0) {
                stat.syncAttempts = 1
                stat.firstSyncAttemptTime = currentTime
            } else {
                stat.syncAttempts += 1
            }
        }
        zennonixDB.runDbTask(
            DeleteStatsLambda(nonFatalStats, null, 2),
        )
        return nonFatalData
    }

    companion object {
        /**
         * Log tag for every debug message in this class.
         */
        private const val AC_TAG: String = "Zennonix Debug"

        /**
         * Moves a value to a new key. It does nothing when oldKey is absent and overwrites any
         * value already under newKey; for example, {crash: x} becomes {message: x}.
         */
        private fun JSONObject.renameKey(
            oldKey: String,
            newKey: String,
        ) {
            if (has(oldKey)) {
                get(oldKey).also {
                    remove(oldKey)
                    put(newKey, it)
                }
            }
        }

        /**
         * Builds a new array in input order; items without errortype are reshaped into the
         * reactnative or native form, then given happenedcount 1 and happenedat. Example: {crash:
         * boom, happendat: 123, batteryin: 50, networkbandwidth: 4} becomes {message: boom,
         * listofhappenedtime: 123, errortype: native, batterystatus: 50, happenedcount: 1,
         * happenedat: 123}.
         */
        private fun formatErrorArray(
            errorArray: JSONArray,
        ): JSONArray {
            JSONArray().apply {
                for (it in 0 until errorArray.length()) {
                    if (errorArray.optJSONObject(
                            it,
                        ).has("errortype")
                    ) {
                        put(errorArray.optJSONObject(it))
                        continue
                    }
                    val item = errorArray.getJSONObject(it)
                    item
                        .run {
                            // React Native entries: reactnativemessage becomes message and
                            // numberofoccurance is dropped.
                            if (has("reactnativemessage")) {
                                renameKey(
                                    "reactnativemessage",
                                    "message",
                                )
                                put("errortype", "reactnative")
                                remove("numberofoccurance")
                            } else {
                                // Native entries: whichever of crash or nonfatal exists becomes
                                // message; if both exist, the nonfatal value wins because it is
                                // written last.
                                renameKey("crash", "message")
                                renameKey("nonfatal", "message")
                                remove("networkbandwidth")
                                // Copies happendat before it is renamed below, so
                                // listofhappenedtime and happenedat carry the same value. The
                                // org.json get call throws JSONException if happendat is missing.
                                put("listofhappenedtime", get("happendat"))
                                put("errortype", "native")
                                renameKey("batteryin", "batterystatus")
                            }
                            put("happenedcount", 1)
                            renameKey("happendat", "happenedat")
                            // Inside run, this is the item, and JSONObject has no one-argument
                            // put, so this call appends the item to the array being built.
                            put(this)
                        }
                }
            }.also {
                return it
            }
        }
    }
}
