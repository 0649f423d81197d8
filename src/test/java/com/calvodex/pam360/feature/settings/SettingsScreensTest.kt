/*
 * Opens SettingsActivity with a passphrase_intent_key extra that names the page it hosts, then
 * drives the single fragment the page adds. The reset test seeds a passphrase and a signed-in
 * state through the Hilt component, fills the form through the fragment's view binding, and checks
 * the stored passphrase, that the activity finishes and that it starts nothing. The privacy test
 * reads the URL the page's WebView was last asked to load.
 */
package com.calvodex.pam360.feature.settings

import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.login.PassphraseMode
import app.login.ui.PassphraseFragment
import app.web.WebFragment
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The settings screen's own pages: the passphrase reset and the privacy policy. */
@RunWith(PamTestRunner::class)
class SettingsScreensTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    /**
     * setup runs create, start and resume before the activity is returned, so the page's fragment
     * transaction is already queued.
     */
    private fun open(page: String) = Robolectric.buildActivity(
        SettingsActivity::class.java, Intent(app, SettingsActivity::class.java).putExtra("passphrase_intent_key", page)
    ).setup().get()

    @Test
    fun theResetPageChangesThePassphraseAndCloses() {
        // The passphrase stored here must match what is typed into currentPassphraseField, or the
        // reset is refused.
        component.passphrasePreferencesProvider.get().apply { passphrase = "the old one"; isPassphraseSet = true }
        component.loginPreferencesProvider.get().isLoggedIn = true
        val activity = open("passphrase_reset")
        // Idling runs the posted fragment work, so fragments.single() finds exactly the one page.
        ShadowLooper.idleMainLooper()
        val page = activity.supportFragmentManager.fragments.single() as PassphraseFragment
        assertEquals(PassphraseMode.RESET, page.viewModel.mode)
        with(page.binding) {
            currentPassphraseField.setText("the old one")
            passphraseField.setText("a new one!")
            // The new passphrase and its repeat must be equal.
            reEnterPassphraseField.setText("a new one!")
            submitButton.performClick()
        }
        // Runs the main-thread work that the submit posted before the stored passphrase is read.
        ShadowLooper.idleMainLooper()
        assertEquals("a new one!", component.passphrasePreferencesProvider.get().passphrase)
        assertTrue(activity.isFinishing)
        assertEquals(null, shadowOf(activity).nextStartedActivity) // back to the screen below, no second home
    }

    @Test
    fun thePrivacyPageShowsThePolicyInTheBrowserPage() {
        val activity = open("privacy_policy")
        ShadowLooper.idleMainLooper()
        // The page is a WebFragment; shadowOf on its WebView records the last URL loaded.
        val page = activity.supportFragmentManager.fragments.single() as WebFragment
        assertEquals("https://www.vendor.example/privacy.html", shadowOf(page.binding.webView).lastLoadedUrl)
    }
}
