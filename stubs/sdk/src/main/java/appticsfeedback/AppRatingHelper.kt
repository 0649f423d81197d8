// Stand-in for the rating and feedback SDK (not served): whether in-app rating prompts are on, and
// feedback sent as an e-mail that the device's mail app writes, with the attached logs.
package appticsfeedback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.apprating.CrashReporter

object AppRatingHelper {
    var isEnabled = false
        private set

    fun enable(enabled: Boolean) {
        isEnabled = enabled
    }

    /** Opens the mail app with the logs added so far in the body; [type] "0" is feedback about an error. */
    fun sendFeedback(activity: Activity, type: String) {
        val body = CrashReporter.logs.entries.joinToString("\n\n") { (name, log) -> "[${log.first}] $name\n${log.second}" }
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, "Feedback ($type)")
            .putExtra(Intent.EXTRA_TEXT, body)
        activity.startActivity(Intent.createChooser(mail, null))
    }
}
