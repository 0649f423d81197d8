/*
 * Tracks open screen visits and finishes them. Open visits sit in two concurrent maps, one keyed
 * by a caller-chosen Long and one by screen name; callers add entries to these maps themselves.
 * createScreenEngagement builds each record with its start readings. Ending a visit stamps the end
 * time, the session start and the exit battery level, then passes the record to
 * DataTransmitter.engagementTracker.dataCollector. endAllScreens drains both maps this way.
 */
package analytics.screen

import android.util.Log
import app.zennonix.task.ZennonixUtils
import app.zennonix.task.ZennonixState
import app.zennonix.task.ContextHelper
import db.DebugLogger
import java.util.concurrent.ConcurrentHashMap
import transmit.DataTransmitter

class ScreenTracker {

    /**
     * Entries belong here from the caller's put until endScreen removes them; values come from
     * createScreenEngagement.
     */
    val foregroundScreens = ConcurrentHashMap<Long, ScreenEngagement>()
    val stringBasedForegroundScreens = ConcurrentHashMap<String, ScreenEngagement>()

    var currentScreen = ""

    /**
     * An unknown key does nothing apart from a remove. Any exception is logged only in debug mode
     * and is never rethrown.
     */
    fun endScreen(screenHashCode: Long) {
        try {
            val foregroundScreen = foregroundScreens[screenHashCode]
            if (foregroundScreen != null) {
                foregroundScreen.endTime = System.currentTimeMillis()
                foregroundScreen.sessionStartTime = ZennonixState.sessionStartTime
                val engagementTracker = DataTransmitter.engagementTracker
                engagementTracker.prepare()
                foregroundScreen.batteryOut =
                    ContextHelper.getBatteryLevel(ZennonixUtils.getContext())
                engagementTracker.dataCollector(foregroundScreen)
            }
            // This runs whether or not an entry was found. If an earlier step throws, control
            // jumps to the catch and the entry stays in the map.
            foregroundScreens.remove(screenHashCode)
        } catch (e: Exception) {
            if (DebugLogger.isDebugMode()) {
                Log.e("Zennonix Debug", "Exception on processing out screen", e)
            }
        }
    }

    fun endStringScreen(screenName: String) {
        try {
            val foregroundScreen =
                stringBasedForegroundScreens[screenName]
            if (foregroundScreen != null) {
                foregroundScreen.endTime = System.currentTimeMillis()
                foregroundScreen.sessionStartTime = ZennonixState.sessionStartTime
                val engagementTracker = DataTransmitter.engagementTracker
                engagementTracker.prepare()
                foregroundScreen.batteryOut =
                    ContextHelper.getBatteryLevel(ZennonixUtils.getContext())
                engagementTracker.dataCollector(foregroundScreen)
            }
            // As in endScreen, the name is removed whether or not an entry was found.
            stringBasedForegroundScreens.remove(screenName)
        } catch (e: Exception) {
            if (DebugLogger.isDebugMode()) {
                Log.e("Zennonix Debug", "Exception on processing out screen", e)
            }
        }
    }

    fun endAllScreens() {
        try {
            // ConcurrentHashMap's key enumeration is weakly consistent, so endScreen can remove
            // entries while the loop runs without throwing.
            for (screenHashCode in foregroundScreens.keys()) {
                endScreen(screenHashCode)
            }
        } catch (e: Exception) {
            if (DebugLogger.isDebugMode()) {
                Log.e("Zennonix Debug", "Exception on ending screens automatically", e)
            }
        }

        // Separate try blocks let the name-keyed screens still end if the first loop fails.
        try {
            for (screenName in stringBasedForegroundScreens.keys()) {
                endStringScreen(screenName)
            }
        } catch (e: Exception) {
            if (DebugLogger.isDebugMode()) {
                Log.e("Zennonix Debug", "Exception on ending screens automatically", e)
            }
        }
    }

    companion object {

        fun createScreenEngagement(
            startTime: Long,
            screenName: String
        ): ScreenEngagement {
            val screenEngagement = ScreenEngagement(screenName)
            screenEngagement.startTime = startTime
            // prepare is called before the device readings are taken, as in the end path.
            DataTransmitter.engagementTracker.prepare()
            screenEngagement.serviceProvider =
                ContextHelper.getServiceProvider(ZennonixUtils.getContext())
            screenEngagement.orientation = DebugLogger.getOrientationInfo().orientation
            screenEngagement.batteryIn = ContextHelper.getBatteryLevel(ZennonixUtils.getContext())
            screenEngagement.edge = DebugLogger.getEdge()
            screenEngagement.networkStatus = DebugLogger.getNetworkStatus()
            return screenEngagement
        }
    }

}
