package util

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.WorkManager
import com.calvodex.pam360.R
import java.util.UUID

/** The app's notifications: the system's notification manager for the app's channels. */
class PamNotificationManager(val context: Context) {
    val notificationManager: NotificationManager = context.getSystemService(NotificationManager::class.java)

    /** One notification id per download [name], so downloads of different categories keep their own. */
    fun notificationId(name: String): Int = name.hashCode() and 0xFFFF

    /**
     * A personal category's download: its progress with Cancel while [workId] runs, else
     * whether it failed or finished.
     */
    fun getPersonalAccountsDownloadNotification(name: String, workId: UUID, isFailed: Boolean, percentage: Int): Notification =
        NotificationCompat.Builder(context, "personal_accounts_download_notification_channel")
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setOnlyAlertOnce(true)
            .apply {
                when {
                    isFailed -> setContentTitle(context.getString(R.string.notification_personal_download_failed, name))
                    percentage >= 100 -> setContentTitle(context.getString(R.string.notification_personal_download_done, name))
                    else -> setContentTitle(context.getString(R.string.notification_personal_download_title, name))
                        .setProgress(100, percentage, percentage == 0)
                        .addAction(0, context.getString(R.string.common_button_text_cancel), WorkManager.getInstance(context).createCancelPendingIntent(workId))
                }
            }.build()

    fun showNotification(id: Int, notification: Notification) = notificationManager.notify(id, notification)

    /** The same id, under the name that the resource download reads. */
    fun notificationIdFor(name: String): Int = notificationId(name)

    /** The system's manager, as the resource download reaches it (the value of its lazy form). */
    val NotificationManager.value: NotificationManager get() = this
}
