package util

import android.app.NotificationManager
import android.content.Context

/** The app's notifications: the system's notification manager for the app's channels. */
class PamNotificationManager(val context: Context) {
    val notificationManager: NotificationManager = context.getSystemService(NotificationManager::class.java)
}
