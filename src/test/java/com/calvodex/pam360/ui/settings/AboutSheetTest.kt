/*
 * Checks that the about sheet shows a line combining the server build from preferences with the
 * app's version. The build number is set before LoginActivity is built. The sheet is then shown
 * over that activity, and the main looper is idled so that its view exists when it is read.
 */
package com.calvodex.pam360.ui.settings

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.login.LoginActivity
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The about sheet: the server's build and the app's version, with the about text. */
@RunWith(PamTestRunner::class)
class AboutSheetTest {
    @Test
    fun showsTheServersBuildAndTheAppsVersion() {
        // The context is cast to Hilt's component manager to reach the singleton component's
        // server preferences.
        val context = ApplicationProvider.getApplicationContext<Context>()
        ((context as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder)
            .singletonComponent.provideServerPreferencesProvider.get().buildNumber = "8100"
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        val sheet = AboutBottomSheetDialogFragment()
        sheet.show(activity.supportFragmentManager, "about")
        // show() only queues the transaction; idling runs it so that requireView succeeds.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Server build 8100 • App version 1.0", sheet.requireView().findViewById<TextView>(R.id.buildInfo)!!.text.toString())
    }
}
