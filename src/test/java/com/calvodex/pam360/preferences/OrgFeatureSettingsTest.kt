/*
 * Points the server preference at a MockWebServer, queues one GET_SERVER_SETTINGS reply, and runs
 * fetchGeneralSettings for the organisation "Default". It then checks that the switches in the
 * reply reach productVersionCompat's checks and the general-settings preference. The server starts
 * when the test class is constructed and is shut down after each test.
 */
package com.calvodex.pam360.preferences

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.util.NetworkState
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The organisation's feature switches: fetched after sign-in, stored, and read by the screens' checks. */
@RunWith(PamTestRunner::class)
class OrgFeatureSettingsTest {
    /**
     * Started at construction, so server.url is ready before the test body runs.
     */
    private val server = MockWebServer().apply { start() }
    private val component = ((ApplicationProvider.getApplicationContext<Context>() as GeneratedComponentManager<*>)
        .generatedComponent() as HiltComponentHolder).singletonComponent

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun theSignedInOrganisationsSwitchesReachTheFeatureChecks() = runBlocking {
        component.provideServerPreferencesProvider.get().serverUrl = server.url("/").toString()
        component.organizationPreferencesProvider.get().orgUrlName = "Default"
        // The reply turns the personal tab and the offline password cache off and smart sign-in
        // on.
        server.enqueue(MockResponse().setBody("""{"operation":{"name":"GET_SERVER_SETTINGS","result":{"status":"Success","message":"ok"},""" +
            """"Details":{"userSpecificSettings":{"isPersonalTabEnabled":false,"isFingerPrintAuthAccess":true,""" +
            """"isOfflinePasswordCacheDisabled":true},"personalPasswords":{},"userManagement":{"allowSmartSignIn":true}},"totalRows":1}}"""))
        val features = component.productVersionCompatProvider.get()
        // Before the fetch, personal passwords count as supported.
        assertTrue(features.isPersonalSupported())

        assertEquals(NetworkState.SUCCESS, component.generalSettingsUtilProvider.get().fetchGeneralSettings("Default"))
        // The request carries the orgUrlName set above in its orgName header.
        assertEquals("Default", server.takeRequest().getHeader("orgName"))
        // the stored settings reach the switches that the Application observes
        repeat(50) { if (features.isPersonalSupported()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        assertFalse(features.isPersonalSupported())
        assertFalse(features.isVisibleForPlatform)
        // allowSmartSignIn from the userManagement block lands in isSmartLoginEnabled.
        assertTrue(component.generalSettingsPreferenceProvider.get().isSmartLoginEnabled)
    }
}
