/*
 * Forwards each activity's start and stop to the screen tracker under the activity's canonical
 * class name; activities whose class has none, such as anonymous or local classes, are skipped.
 */
package app.analytics

import analytics.screen.ScreenTracker

import android.app.Activity

import zennonix.lifecycle.ActivityEvent
import zennonix.lifecycle.ActivityListener

class ActivityScreenListener(private val screenTracker: ScreenTracker) : ActivityListener {

    override fun onActivityEvent(event: ActivityEvent, activity: Activity) {
        val canonicalName = activity.javaClass.canonicalName ?: return
        when (event) {
            ActivityEvent.START -> screenTracker.startStringScreen(canonicalName)
            ActivityEvent.STOP -> screenTracker.endStringScreen(canonicalName)
        }
    }
}
