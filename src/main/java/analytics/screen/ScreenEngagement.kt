/*
 * Holds the readings for one visit to a named screen and turns them into a JSON object under the
 * Engagement contract. Callers fill the public fields, and toJSON writes them under fixed
 * lowercase keys. Equality and the hash use only the screen name, so two records for the same
 * screen are equal whatever their times. size is the length of the JSON text.
 */
package analytics.screen

import engagement.Engagement
import org.json.JSONException
import org.json.JSONObject

class ScreenEngagement(private val screenName: String) : Engagement {

    var startTime: Long = 0
    /**
     * The -1 defaults for the int readings, and 0 for the times, stay until
     * ScreenTracker.createScreenEngagement or the end of the screen sets them.
     */
    var networkStatus = -1
    var endTime: Long = 0
    var edge: String = ""
    var orientation = -1
    var batteryIn = -1
    var batteryOut = -1
    var sessionStartTime: Long = 0
    var serviceProvider: String = ""

    @Throws(JSONException::class)
    override fun toJSON(): JSONObject {
        val json = JSONObject()
        json.put("screen", screenName)
        json.put("networkstatus", networkStatus)
        // Bandwidth is not measured here; the key is always written as 0.
        json.put("networkbandwidth", 0)
        json.put("serviceprovider", serviceProvider)
        json.put("orientation", orientation)
        json.put("batteryin", batteryIn)
        json.put("batteryout", batteryOut)
        json.put("edge", edge)
        json.put("starttime", startTime)
        json.put("endtime", endTime)
        json.put("sessionstarttime", sessionStartTime)
        return json
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is ScreenEngagement -> return false
            else -> if (screenName != other.screenName) return false
        }
        return true
    }

    override fun hashCode(): Int {
        return screenName.hashCode()
    }

    @Throws(JSONException::class)
    override fun size(): Int {
        return toJSON().toString().length
    }

    override fun toString(): String {
        return "Screen(screenName=$screenName)"
    }

    override fun type(): Int {
        return 4
    }

}
