/*
 * Checks RemoteSessionActivity and the WebFragment inside WebActivity through their WebViews under
 * Robolectric. The remote session builds its gateway URL from server, organisation and user
 * preferences plus the intent extras. It handles certificate errors by comparing against the
 * stored trusted fingerprint, and it leaves only on a second back press. The browser loads the URL
 * from its extra, hands other schemes to other apps, shows an error view when the host lookup
 * fails, and closes on a second back press or toolbar icon tap. WebViewClient callbacks are called
 * directly in place of real page events.
 */
package app.web

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.feature.inappbrowser.WebActivity
import com.calvodex.pam360.ui.remoteSession.RemoteSessionActivity
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import com.google.android.material.appbar.MaterialToolbar
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.net.http.SslCertificate
import android.net.http.SslError
import android.webkit.SslErrorHandler
import pamserver.StandInServer

/** The remote session and the in-app browser. */
@RunWith(PamTestRunner::class)
class WebScreensTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    @Test
    fun theRemoteSessionOpensTheGatewayPageAndTheSecondBackLeaves() {
        // Only the preferences the URL reads are set. No server is started for this test.
        component.provideServerPreferencesProvider.get().serverUrl = "https://vault.test:7272"
        component.organizationPreferencesProvider.get().orgUrlName = "acme"
        component.loginPreferencesProvider.get().userId = "1"
        val extras = bundleOf("ott_key" to "T1", "resource_id" to "5", "account_id" to "7", "resource_name" to "db", "account_name" to "sa")
        val activity = Robolectric.buildActivity(RemoteSessionActivity::class.java, Intent(app, RemoteSessionActivity::class.java).putExtras(extras)).setup().get()

        val page = shadowOf(activity.binding.webView)
        // The URL carries the resource and account ids, the user id, the organisation name and the
        // one-time token from ott_key.
        assertEquals("https://vault.test:7272/MRDPMenu.do?PROTOCOL=RDP&resourceId=5&accountId=7&USERID=1&ORGNAME=acme&OTPTOKEN=T1", page.lastLoadedUrl)
        // The load also carries a ClientType header of 17.
        assertEquals("17", page.lastAdditionalHttpHeaders["ClientType"])
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        // The first back press only shows the exit toast and queues one WorkManager job tagged
        // tag_auditer.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.remote_session_activity_exit_message), ShadowToast.getTextOfLatestToast())
        val audits = WorkManager.getInstance(app).getWorkInfosByTag("tag_auditer").get()
        assertEquals(1, audits.size)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theRemoteSessionProceedsOnTheTrustedCertificateAndAsksOnAnother() {
        val url = StandInServer.start()
        // signedIn stores the trust details for this server, so its own certificate counts as
        // trusted in the first check.
        StandInServer.signedIn(component, url, "1")
        val extras = bundleOf("ott_key" to "T1", "resource_id" to "5", "account_id" to "7", "resource_name" to "db", "account_name" to "sa")
        fun session() = Robolectric.buildActivity(RemoteSessionActivity::class.java, Intent(app, RemoteSessionActivity::class.java).putExtras(extras)).setup().get()
        val activity = session()
        val answers = mutableListOf<String>()
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        // The error carries StandInServer's own certificate for its URL, flagged SSL_UNTRUSTED.
        val error = SslError(SslError.SSL_UNTRUSTED, SslCertificate(StandInServer.certificate(url)), url)
        shadowOf(activity.binding.webView).webViewClient.onReceivedSslError(activity.binding.webView, handler, error)
        // A certificate that matches the trusted fingerprint is accepted silently: proceed is
        // called and no dialog appears.
        assertEquals(listOf("proceed"), answers)
        assertEquals(null, ShadowDialog.getLatestDialog())

        // Replacing the stored fingerprint makes the same certificate unknown, so the client shows
        // a dialog instead of proceeding.
        component.loginPreferencesProvider.get().trustedServerFingerprint = "another server"
        shadowOf(activity.binding.webView).webViewClient.onReceivedSslError(activity.binding.webView, handler, error)
        assertEquals(listOf("proceed"), answers)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // A new session activity also shows the dialog rather than proceeding.
        val another = session()
        shadowOf(another.binding.webView).webViewClient.onReceivedSslError(another.binding.webView, handler, error)
        assertEquals(listOf("proceed"), answers)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theBrowserShowsThePageHandsOtherSchemesOnAndClosesOnTheSecondBack() {
        val activity = Robolectric.buildActivity(WebActivity::class.java,
            Intent(app, WebActivity::class.java).putExtra("argument_url", "https://docs.test/help")).setup().get()
        val page = activity.supportFragmentManager.fragments.single() as WebFragment
        val web = shadowOf(page.binding.webView)
        assertEquals("https://docs.test/help", web.lastLoadedUrl)
        // onPageStarted is called by hand, and it should put the page URL in the toolbar title.
        web.webViewClient.onPageStarted(page.binding.webView, "https://docs.test/help", null)
        assertEquals("https://docs.test/help", (page.binding.toolbar as MaterialToolbar).title)

        val mail = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("mailto:help@docs.test")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true keeps the WebView from loading the request. The client starts another
        // activity with the mailto URI instead.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(page.binding.webView, mail))
        assertEquals("mailto:help@docs.test", shadowOf(app).nextStartedActivity.dataString)

        val lost = object : android.webkit.WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // A host lookup failure should show the no-connection error title and hide the WebView.
        web.webViewClient.onReceivedError(page.binding.webView, mail, lost)
        assertEquals(activity.getString(R.string.web_error_no_connection_title), page.binding.webViewErrorTitle.text.toString())
        assertEquals(View.GONE, page.binding.webView.visibility)

        // The first back press only warns with a toast; the second finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.web_fragment_back_press_close_alert_message), ShadowToast.getTextOfLatestToast())
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theToolbarsIconClosesTheBrowserOnTheSecondTap() {
        val activity = Robolectric.buildActivity(WebActivity::class.java,
            Intent(app, WebActivity::class.java).putExtra("argument_url", "https://docs.test/help")).setup().get()
        val toolbar = (activity.supportFragmentManager.fragments.single() as WebFragment).binding.toolbar as MaterialToolbar
        // The navigation icon is taken to be the toolbar's first ImageButton child. Tapping it
        // behaves like back: a toast first, then closing on the second tap.
        fun tapIcon() = toolbar.getChildAt((0 until toolbar.childCount).first { toolbar.getChildAt(it) is android.widget.ImageButton }).performClick()
        tapIcon()
        assertEquals(activity.getString(R.string.web_fragment_back_press_close_alert_message), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        tapIcon()
        assertTrue(activity.isFinishing)
    }
}
