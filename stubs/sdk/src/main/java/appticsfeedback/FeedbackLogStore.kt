// Stand-in for the feedback SDK (not served): the log file attached to feedback.
package appticsfeedback

import java.io.File

object FeedbackLogStore {
    var logFile: File? = null
}
