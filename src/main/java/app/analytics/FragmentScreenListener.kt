/*
 * Times fragment screens. On resume, it records a screen engagement keyed by the current time and
 * marks the fragment as the current screen. On pause, it ends the engagement that began at that
 * fragment's last resume.
 */
package app.analytics

import analytics.screen.ScreenTracker

import app.api.ScopeAction

import zennonix.lifecycle.FragmentEvent
import zennonix.lifecycle.FragmentListener

class FragmentScreenListener(private val screenTracker: ScreenTracker) : FragmentListener {

    /**
     * Last resume time per fragment class name; a later resume of the same class overwrites the
     * earlier entry.
     */
    private val fragmentStartTimes = HashMap<String, Long>()

    override fun onFragmentEvent(event: FragmentEvent, fragment: ScopeAction) {
        val canonicalName = fragment.javaClass.canonicalName ?: return
        when (event) {
            FragmentEvent.RESUME -> {
                val startTime = System.currentTimeMillis()
                screenTracker.foregroundScreens[startTime] =
                    ScreenTracker.createScreenEngagement(startTime, canonicalName)
                screenTracker.currentScreen = canonicalName
                fragmentStartTimes[canonicalName] = startTime
            }

            FragmentEvent.PAUSE -> {
                // A pause with no recorded resume is ignored.
                val startTime = fragmentStartTimes[canonicalName] ?: return
                screenTracker.endScreen(startTime)
            }
        }
    }
}
