package i6

import android.content.Intent
import androidx.glance.appwidget.action.actionStartActivity

/** Glance's start-activity action under its short name. */
object h_2 {
    fun a(intent: Intent) = actionStartActivity(intent)
}
