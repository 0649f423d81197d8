/*
 * Hands the launcher's update to a WidgetRefresher on an IO coroutine for the ids given, and keeps
 * the broadcast pending until that refresh ends.
 */
package widget

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import app.accessrequest.AccessRequestWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import widgets.WidgetRefresher

/** The access-request widget's receiver: an update from the launcher refreshes the widgets' count, which updates them. */
open class BaseWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget = AccessRequestWidget()

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // goAsync keeps the broadcast open after onUpdate returns, while the coroutine still runs.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                WidgetRefresher(glanceAppWidget, appWidgetIds).refresh(context)
            } finally {
                // This is in finally, so a refresh that throws still releases the broadcast.
                pending.finish()
            }
        }
    }
}
