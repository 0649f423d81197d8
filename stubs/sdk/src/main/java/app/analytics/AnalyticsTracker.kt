// Stand-in for the analytics SDK (not served): events and the user id are kept in memory and logged.
package app.analytics

import android.util.Log

object AnalyticsTracker {
    val events = mutableListOf<Triple<String, String, Map<String, String>>>()
    var userId: String? = null
        private set

    /** What the user consented to (the app's TrackingConsent name); unset until the settings change it. */
    var consent: String? = null

    fun addEvent(event: String, group: String, properties: Map<String, String>) {
        events += Triple(event, group, properties)
        Log.i("AnalyticsTracker", "$group/$event $properties")
    }

    // the SDK's other names for the same call
    fun trackEvent(event: String, group: String, properties: Map<String, String>) = addEvent(event, group, properties)

    fun logEvent(event: String, group: String, properties: Map<String, String>) = addEvent(event, group, properties)

    fun setUserId(id: String) {
        userId = id
    }
}
