/*
 * A suspend lambda that chooses one of two authenticated request calls on the tracker's auth
 * protocol. It hands that call a SendEngagementLambda carrying queue as its type, along with the
 * crash ids and JSON array. When keyMap is true, it calls makeRequestWithAuthUsingPreFetchedValues
 * with inner mode 0. Otherwise it calls makeNetworkRequestWithAuth with inner mode 1. In both
 * cases audio and busy go to the protocol call, and its response is returned unchanged.
 */
package app.crash

import android.util.Log
import app.zennonix.task.ZennonixState
import app.network.NetworkResponse
import db.DebugLogger
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray

internal class RequestWithAuthLambda(
    private val keyMap: Boolean,
    private val trackerValue: CrashTracker2,
    private val audio: Int,
    private val busy: Int,
    private val queue: Int,
    private val basicBasicCoreUrls: ArrayList<Any>,
    private val projectId: JSONArray
) : suspend (CoroutineScope) -> NetworkResponse {

    override suspend fun invoke(scope: CoroutineScope): NetworkResponse {
        val trackerValue = this.trackerValue

        if (keyMap) {
            // The recordHeaders value is read on both branches and then discarded.
            ZennonixState.recordHeaders
            if (DebugLogger.isEnabled) {
                Log.d(
                    "Zennonix Debug",
                    "ZennonixCrashTracker - Called \"makeRequestWithAuthUsingPreFetchedValues\" method.",
                    null
                )
            }
            val authProtocol = trackerValue.authProtocol
            // Mode 0 makes the inner lambda call client.execute directly, and mode 1 routes
            // through executeRequest, so each mode must stay paired with its auth call.
            val requestLambda = SendEngagementLambda(trackerValue, queue, basicBasicCoreUrls, projectId, 0)
            return authProtocol.makeRequestWithAuthUsingPreFetchedValues(audio, busy, requestLambda)
        } else {
            ZennonixState.recordHeaders
            if (DebugLogger.isEnabled) {
                Log.d("Zennonix Debug", "ZennonixCrashTracker - Called \"makeNetworkRequestWithAuth\" method.", null)
            }
            val authProtocol = trackerValue.authProtocol
            val requestLambda = SendEngagementLambda(trackerValue, queue, basicBasicCoreUrls, projectId, 1)
            return authProtocol.makeNetworkRequestWithAuth(audio, busy, requestLambda)
        }
    }
}
