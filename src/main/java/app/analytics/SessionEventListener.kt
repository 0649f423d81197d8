/*
 * Starts a session on START; on STOP, it ends the session and then closes every open screen.
 */
package app.analytics

import analytics.screen.ScreenTracker
import analytics.session.SessionTracker

import zennonix.lifecycle.SessionEvent
import zennonix.lifecycle.SessionListener

class SessionEventListener(
    private val sessionTracker: SessionTracker,
    private val screenTracker: ScreenTracker
) : SessionListener {

    private val lock = Any()

    override fun onSessionEvent(event: SessionEvent) {
        // The lock serialises events, so the two steps of a STOP cannot interleave with a START
        // arriving on another thread.
        synchronized(lock) {
            when (event) {
                SessionEvent.START -> sessionTracker.startSession()

                SessionEvent.STOP -> {
                    sessionTracker.endSession()
                    screenTracker.endAllScreens()
                }
            }
        }
    }
}
