// Stand-in for the feedback SDK (not served): its session, started and logged.
package appticsservices

import appticsloader.ZennonixTracking

object FeedbackServices {
    val feedbackSession = Session()

    class Session {
        fun start() = ZennonixTracking.log("feedback session started")
    }
}
