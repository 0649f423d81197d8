/*
 * Checks what the Application does at start-up and when the process comes and goes. It checks the
 * notification channels and night mode set on create, the launcher shortcut that follows the
 * access-control preference, and the return to sign-in after the keep-alive period. The app
 * instance from ApplicationProvider is the one the runner already created. So the tests call
 * onCreate, onPause and onResume on it directly to play a second start, or the process going to
 * the background and coming back. Each test writes the preferences before the step that reads
 * them.
 */
package com.calvodex.pam360

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.appcompat.app.AppCompatDelegate
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.ui.login.LoginActivity
import com.calvodex.pam360.ui.shortcut.ShortcutActivity
import com.calvodex.pam360.util.KeepAlivePeriod
import com.calvodex.pam360.util.UIMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Application as the manifest starts it. */
@RunWith(PamTestRunner::class)
class AppStartTest {
    /**
     * The cast holds only while the manifest's Application class is AppDelegate; otherwise every
     * test fails here with a ClassCastException.
     */
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate

    @Test
    fun startCreatesTheNotificationChannelsAndAppliesTheStoredUiMode() {
        // Under Robolectric these channels exist only because the start-up code created them
        // before this test ran.
        val notifications = app.getSystemService(NotificationManager::class.java)
        // The channel id is passed as the assertion message, so a failure names the missing
        // channel.
        listOf("resource_download_notification_channel", "personal_accounts_download_notification_channel",
            "access_request_notification_channel").forEach { assertNotNull(it, notifications.getNotificationChannel(it)) }
        // With no stored choice, start-up applies follow-system.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())

        // the next start reads the stored choice
        app.settingsPreferences.uiMode = UIMode.NIGHT.ordinal
        // A second onCreate on the same instance reads the uiMode stored above as an enum ordinal:
        // NIGHT maps to MODE_NIGHT_YES.
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun accessControlChangesRebuildTheLauncherShortcut() {
        fun shortcuts() = ShortcutManagerCompat.getDynamicShortcuts(app).map { it.id }
        app.userRolePreferences.isAccessControlEnabled = true
        // The shortcut is rebuilt in work posted to the main looper, so the looper is idled before
        // the dynamic shortcuts are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("accessRequest"), shortcuts())
        app.userRolePreferences.isAccessControlEnabled = false
        shadowOf(Looper.getMainLooper()).idle()
        // Turning access control off removes the shortcut, which leaves an empty list rather than
        // some other shortcut.
        assertEquals(emptyList<String>(), shortcuts())
    }

    @Test
    fun comingBackAfterTheKeepAlivePeriodSendsTheUserToSignInAgain() {
        app.passphrasePreferences.isPassphraseSet = true
        app.settingsPreferences.keepAliveTime = KeepAlivePeriod.ONE_HOUR
        val process = ProcessLifecycleOwner.get()
        // setup drives the activity through create, start and resume, with the shortcut
        // destination extra it forwards.
        val screen = Robolectric.buildActivity(ShortcutActivity::class.java,
            Intent(app, ShortcutActivity::class.java).putExtra("shortcut_destination", "access_request")).setup()
        app.onResume(process)
        // Reading nextStartedActivity here drains the first sign-in intent, so the read below sees
        // only the one started on return.
        shadowOf(screen.get()).nextStartedActivity // a shortcut's first pass through sign-in

        // the app goes to the background for longer than the keep-alive period
        screen.pause()
        app.onPause(process)
        screen.stop()
        // Moves Robolectric's clock 61 minutes past now, one minute beyond the ONE_HOUR keep-alive
        // period set above.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + Duration.ofMinutes(61).toMillis())
        screen.restart().start().resume()
        app.onResume(process)

        val next = shadowOf(screen.get()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("intent_re_authenticate", false))
        assertEquals("access_request", next.getStringExtra("shortcut_destination"))
        // Masks the flags, so other flags on the intent do not matter: both NEW_TASK and
        // CLEAR_TASK must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            next.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
