/*
 * Checks both home-screen widgets through HomeScreenWidgets, which adds a receiver's widget, waits
 * until its rendered texts match, updates it and taps a text. Each tap is judged by the activity
 * it starts and the destination extra it carries. The access-request test first sees the
 * signed-out prompt. It then signs in to the server StandInServer starts and sets the login and
 * role preferences. Only then does it ask the widget to update.
 */
package app.accessrequest

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.ui.shortcut.ShortcutActivity
import com.calvodex.pam360.ui.widgets.SmartLoginWidgetReceiver
import com.calvodex.pam360.ui.widgets.WidgetReceiver
import di.HiltComponentHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import pamserver.StandInServer
import start.HomeScreenWidgets

/** The home-screen widgets as the launcher shows them: the access requests' count and smart login, against the stand-in. */
@RunWith(PamTestRunner::class)
class WidgetsTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent
    private val widgets = HomeScreenWidgets(app)

    /** The widgets' sessions end with the test. */
    @After
    fun endSessions() {
        WorkManager.getInstance(app).cancelAllWork()
    }

    /**
     * Consumes the next started activity from the shadow and pairs its class name with its
     * shortcut_destination extra; the !! fails the test if the intent has no component.
     */
    private fun opened() = shadowOf(app).nextStartedActivity.let { it.component!!.className to it.getStringExtra("shortcut_destination") }

    @Test
    fun theAccessRequestWidgetAsksToLogInThenCountsTheOpenRequestsWhichATapOpens() {
        val requests = widgets.add(WidgetReceiver::class.java)
        widgets.waitUntil(requests) { it == listOf("Log in to see the access requests.") }
        StandInServer.signedIn(component, StandInServer.start(), "1")
        // what the sign-in steps leave for admin, who may manage access requests
        component.loginPreferencesProvider.get().apply { isLoggedIn = true; isSessionTerminated = false }
        component.userRolePreferencesProvider.get().isAccessControlEnabled = true
        // The update comes after both preferences are set, so the refresh reads the signed-in,
        // access-control state.
        widgets.update(WidgetReceiver::class.java, requests)
        // waitUntil returns the texts it waited for; they are compared whole, as the count
        // followed by its label.
        assertEquals(listOf("1", "Access requests"), widgets.waitUntil(requests) { "1" in it })
        widgets.tap(requests, "1")
        // A tap on the count must open ShortcutActivity with the destination access_request.
        assertEquals(ShortcutActivity::class.java.name to "access_request", opened())
    }

    @Test
    fun theSmartLoginWidgetOpensSmartLogin() {
        val smartLogin = widgets.add(SmartLoginWidgetReceiver::class.java)
        widgets.waitUntil(smartLogin) { it == listOf("Smart login") }
        widgets.tap(smartLogin, "Smart login")
        assertEquals(ShortcutActivity::class.java.name to "smart_login", opened())
    }
}
