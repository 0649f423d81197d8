/*
 * Builds and sends one authenticated upload request, either a crash batch or an engagement
 * payload, and then records sync stats for it in a database transaction. The auth protocol invokes
 * it with a network client, bearer token, device info and optional user, and invoke routes by mode
 * to sendCrashes or sendEngagements. Both paths read the prior attempt count, first attempt time
 * and last sync time, capture a start timestamp, and execute the request. Only after the response
 * returns do they run a stats-update transaction with that timestamp. Whether a user is present
 * decides whether the device is identified by deviceId, customer group and userId or by
 * anonDeviceId alone.
 */
package app.crash

import app.zennonix.task.ZennonixState
import app.zennonix.task.ZennonixUtils
import app.engagement.EngagementManager
import app.engagement.EngagementStatsUpdate
import app.format.typeName
import app.network.NetworkClient
import app.network.NetworkResponse
import app.network.RequestBuilder
import app.network.buildCrashRequest
import app.request.executeRequest
import app.tasks.DeviceInfo
import app.user.AppticsUser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Request sent through the auth flow. Mode 0 and 1 upload crashes (0 with pre-fetched values),
 * any other mode uploads engagements.
 */
internal class SendEngagementLambda private constructor(
    private val mode: Int,
    private val type: Int,
    private val tracker: CrashTracker2?,
    private val crashIds: ArrayList<Any>?,
    private val crashes: JSONArray?,
    private val engagementManager: EngagementManager?,
    private val payload: JSONObject?
) : suspend (NetworkClient, String, DeviceInfo, AppticsUser?) -> NetworkResponse {

    /**
     * Engagement constructor: mode is fixed at 2, so invoke falls through to sendEngagements,
     * while the tracker, crash ids and crashes stay null.
     */
    constructor(type: Int, engagementManager: EngagementManager, payload: JSONObject) :
        this(2, type, null, null, null, engagementManager, payload)

    /**
     * Only modes 0 and 1 route to sendCrashes; any other mode routes to sendEngagements, which
     * needs the engagement fields this constructor leaves null.
     */
    constructor(tracker: CrashTracker2, type: Int, crashIds: ArrayList<Any>, crashes: JSONArray, mode: Int) :
        this(mode, type, tracker, crashIds, crashes, null, null)

    override suspend fun invoke(
        client: NetworkClient,
        token: String,
        deviceInfo: DeviceInfo,
        user: AppticsUser?
    ): NetworkResponse = when (mode) {
        0 -> sendCrashes(client, token, deviceInfo, user, true)
        1 -> sendCrashes(client, token, deviceInfo, user, false)
        else -> sendEngagements(client, token, deviceInfo, user)
    }

    /**
     * Requires the crash constructor, because the tracker, crashIds and crashes are asserted
     * non-null with !! and throw NullPointerException otherwise.
     */
    private suspend fun sendCrashes(
        client: NetworkClient,
        token: String,
        deviceInfo: DeviceInfo,
        user: AppticsUser?,
        preFetched: Boolean
    ): NetworkResponse {
        val tracker = tracker!!
        val crashIds = crashIds!!
        // Stats are read before the send so the request reports the previous attempt count and
        // times; null stats leave all three of those parameters null.
        val stats = tracker.getCrashSyncStats(type, crashIds)
        // Captured before the request so the stats update records when this attempt started rather
        // than when it finished.
        val startTime = System.currentTimeMillis()

        // Identity fields depend on the user. With a user, deviceId, userId and a non-blank
        // surveyId as the group are sent, and anonDeviceId is null. Without a user, only
        // anonDeviceId is set. For example, a user whose surveyId is blank sends deviceId and
        // userId but no group.
        val request = buildCrashRequest(
            ZennonixState.isDebugMode,
            typeName(type),
            "Bearer $token",
            deviceInfo.mapId,
            deviceInfo.apId,
            tracker.context.packageName,
            if (user != null) deviceInfo.deviceId else null,
            if (user == null) deviceInfo.anonDeviceId else null,
            if (user != null && !user.surveyId.isBlank()) user.surveyId else null,
            user?.userId,
            tracker.buildExceptionPayload(crashes!!, deviceInfo),
            ZennonixUtils.portalId(),
            ZennonixUtils.projectId(),
            deviceInfo.frameworkId,
            deviceInfo.appVersionId,
            stats?.attempt,
            stats?.firstAttemptTime,
            stats?.lastSyncTime
        )

        val response = if (preFetched) client.execute(request) else executeRequest(client, request)
        // This update runs whatever status the response carries, because the response is not
        // inspected here; an exception thrown by the request skips it.
        ZennonixUtils.runInTransaction(tracker.database, CrashStatsUpdate(type, crashIds, startTime))
        return response
    }

    private suspend fun sendEngagements(
        client: NetworkClient,
        token: String,
        deviceInfo: DeviceInfo,
        user: AppticsUser?
    ): NetworkResponse {
        // Requires the engagement constructor; otherwise these assertions throw
        // NullPointerException.
        val engagementManager = engagementManager!!
        val payload = payload!!
        // Mutates the caller's payload object in place, adding or replacing its meta key before
        // serialising, and metaJson must not return null.
        payload.put("meta", deviceInfo.metaJson()!!)
        // The body is compressed once and reused by whichever endpoint is chosen below; both
        // variants declare Content-Encoding application/gzip.
        val requestBody = ZennonixUtils.compress(engagementManager.context, payload.toString())
        val stats = engagementManager.getSyncStats(type)
        val startTime = System.currentTimeMillis()

        val authToken = "Bearer $token"
        val deviceId = if (user != null) deviceInfo.deviceId else null
        val groupId = if (user != null && !user.surveyId.isBlank()) user.surveyId else null
        val anonId = if (user == null) deviceInfo.anonDeviceId else null
        val userId = user?.userId
        val attempt = stats?.attempt
        val firstAttemptTime = stats?.firstAttemptTime
        val lastSyncTime = stats?.lastSyncTime

        // Payloads whose first event carries a numeric id go to the v1_1 endpoint
        val request = if (hasNumericEventIds(payload)) {
            // This path has no portal or project id and no debug variant, and it omits
            // appversionid and frameworkid from the query.
            val builder = RequestBuilder("/sdk/api/zennonix/v1_1/engagement/add")
            val headers = hashMapOf("Authorization" to authToken, "mapid" to deviceInfo.mapId)
            headers["apid"] = deviceInfo.apId
            headers["Content-Encoding"] = "application/gzip"
            builder.headers = headers

            val queryParams = HashMap<String, String>()
            if (deviceId != null) {
                queryParams["deviceid"] = deviceId
            }
            if (anonId != null) {
                queryParams["anondeviceid"] = anonId
            }
            if (groupId != null) {
                queryParams["customergroupid"] = groupId
            }
            if (userId != null) {
                queryParams["userid"] = userId
            }
            if (attempt != null) {
                queryParams["attempt"] = attempt.toString()
            }
            if (firstAttemptTime != null) {
                queryParams["firstattempttime"] = firstAttemptTime.toString()
            }
            if (lastSyncTime != null) {
                queryParams["lst"] = lastSyncTime.toString()
            }
            builder.queryParams = queryParams
            builder.setBody(requestBody)
            builder.build()
        } else {
            // This path embeds the portal and project ids, switches to a debug route in debug
            // mode, and always sends appversionid and frameworkid.
            val portalId = ZennonixUtils.portalId()
            val projectId = ZennonixUtils.projectId()
            val path = if (ZennonixState.isDebugMode) {
                "/sdk/v1/$portalId/$projectId/debug/engagement/add"
            } else {
                "/sdk/v1/$portalId/$projectId/engagement/add"
            }
            val builder = RequestBuilder(path)
            val headers = hashMapOf("Authorization" to authToken, "mapid" to deviceInfo.mapId)
            headers["apid"] = deviceInfo.apId
            headers["Content-Encoding"] = "application/gzip"
            builder.headers = headers

            val queryParams = HashMap<String, String>()
            if (deviceId != null) {
                queryParams["deviceid"] = deviceId
            }
            if (anonId != null) {
                queryParams["anondeviceid"] = anonId
            }
            if (groupId != null) {
                queryParams["customergroupid"] = groupId
            }
            queryParams["appversionid"] = deviceInfo.appVersionId
            queryParams["frameworkid"] = deviceInfo.frameworkId
            if (userId != null) {
                queryParams["userid"] = userId
            }
            if (attempt != null) {
                queryParams["attempt"] = attempt.toString()
            }
            if (firstAttemptTime != null) {
                queryParams["firstattempttime"] = firstAttemptTime.toString()
            }
            if (lastSyncTime != null) {
                queryParams["lst"] = lastSyncTime.toString()
            }
            builder.queryParams = queryParams
            builder.setBody(requestBody)
            builder.build()
        }

        // Unlike the crash path, there is no pre-fetched variant here; engagements always go
        // through executeRequest.
        val response = executeRequest(client, request)
        // The engagement stats update takes only the type and start time, not the per-item ids
        // that the crash path passes.
        ZennonixUtils.runInTransaction(engagementManager.database, EngagementStatsUpdate(type, startTime))
        return response
    }

    /**
     * Inspects only the first event. A missing or empty events array gives false. For
     * {"events":[{"event":42}]}, getLong succeeds and the result is true. For
     * {"events":[{"event":"open"}]}, getLong throws, so the result is false, as it is when the
     * first element is not an object.
     */
    private fun hasNumericEventIds(payload: JSONObject): Boolean {
        if (!payload.has("events")) {
            return false
        }
        val events = payload.getJSONArray("events")
        if (events.length() == 0) {
            return false
        }
        return try {
            events.getJSONObject(0).getLong("event")
            true
        } catch (e: Exception) {
            false
        }
    }
}
