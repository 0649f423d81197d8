// Part of the analytics SDK stand-in: the event call under the short name that the app's read-back code uses.
package rj

import app.analytics.AnalyticsTracker

object c_2 {
    fun a(event: String, group: String, properties: Map<String, String>) = AnalyticsTracker.addEvent(event, group, properties)
}
