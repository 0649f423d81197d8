/*
 * Exercises the personal passphrase step inside a bare host activity that records when the step
 * reports a validated passphrase. Online, the step asks the server for the passphrase, offers
 * quick unlock when a PIN is enrolled for the personal key, rejects a wrong passphrase and keeps
 * the right one. Offline, it compares the entry with the stored passphrase, and an account without
 * a passphrase on the server gets an error. Each test signs in before open builds the host,
 * because the fragment starts its work as soon as it is added.
 */
package personal.passphrase

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.test.core.app.ApplicationProvider
import app.auth.SecondaryAuthMode
import app.util.AppServices
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pamserver.StandInServer
import com.zoho.authentication.activities.AuthenticationActivity
import yb.ActivityCallback

/** The personal passphrase step against the server stand-in, in a host that records the step's end. */
@RunWith(PamTestRunner::class)
class PersonalPassphraseStepTest {
    /**
     * The host implements ActivityCallback so the fragment can report success; validated becomes
     * true only through onPassphraseValidated.
     */
    class Host : AppCompatActivity(), ActivityCallback {
        var validated = false
        override fun onCreate(savedInstanceState: Bundle?) {
            // The app theme is applied before super.onCreate so that the fragment's views inflate
            // with it.
            setTheme(R.style.Theme_Pam360)
            super.onCreate(savedInstanceState)
            // The container gets id 1 so the transaction can add the fragment to it. commitNow
            // makes the fragment exist by the time setup returns.
            setContentView(FrameLayout(this).apply { id = 1 })
            supportFragmentManager.beginTransaction().add(1, PersonalPassphraseFragment()).commitNow()
        }
        override fun onPassphraseValidated() { validated = true }
    }

    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent
    /**
     * Read directly to check what the step stores after a successful validation.
     */
    private val personal = component.personalPreferencesProvider.get()

    private fun open(): Pair<Host, PersonalPassphraseFragment> {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        return host to host.supportFragmentManager.fragments.single() as PersonalPassphraseFragment
    }

    /**
     * Types the passphrase and presses confirm. Online callers then wait, because the server check
     * is asynchronous.
     */
    private fun PersonalPassphraseFragment.confirm(passphrase: String) {
        binding.passphraseField.setText(passphrase)
        binding.confirmBtn.performClick()
    }

    @Test
    fun theServerAsksForThePassphraseOffersQuickUnlockChecksItAndKeepsIt() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        // Enrolling a PIN under this key makes the step start the authentication activity for
        // quick unlock. The finally block removes the enrolment even if the wait fails, so later
        // tests see none.
        AppServices.secondaryAuthManager().enrolledModes["pam_personal_swift_key"] = SecondaryAuthMode.PIN_CODE
        val (host, step) = try {
            // The wait runs inside the try, so the enrolment lasts until the step has started the
            // authentication activity.
            open().also { (host, _) -> StandInServer.waitUntil { shadowOf(host).peekNextStartedActivityForResult() != null } }
        } finally {
            AppServices.secondaryAuthManager().enrolledModes.remove("pam_personal_swift_key")
        }
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(host).nextStartedActivityForResult.intent.component!!.className)
        // The confirm button appears only later, so the test waits for it before typing.
        StandInServer.waitUntil { step.binding.confirmBtn.isVisible }
        step.confirm("not mine")
        StandInServer.waitUntil { step.binding.passphraseField.error != null }
        // A wrong passphrase sets this error on the field and leaves the host unvalidated.
        assertEquals("Invalid passphrase.", step.binding.passphraseField.error.toString())
        step.confirm("my personal passphrase")
        StandInServer.waitUntil { host.validated }
        // After success, the passphrase is kept in the personal preferences and marked as
        // validated for this session.
        assertEquals("my personal passphrase", personal.personalPassphrase)
        assertTrue(personal.isPassphraseValidatedForThisSession)
    }

    @Test
    fun offlineTheStoredPassphraseIsCheckedAndAnUnsetOneIsAnError() {
        // Removing user 1's passphrase from the server data makes the online step report that none
        // is set.
        StandInServer.signedIn(component, StandInServer.start { it.getAsJsonObject("personal").getAsJsonObject("1").remove("passphrase") }, "1")
        val (_, online) = open()
        StandInServer.waitUntil { online.binding.passphraseField.error != null }
        assertEquals(app.getString(R.string.personal_passphrase_fragment_not_set_message), online.binding.passphraseField.error.toString())

        // Offline, with a passphrase stored, the step checks locally: there is no refresh button,
        // and a mismatch sets its error at once, without a wait.
        component.provideSettingsPreferencesProvider.get().offlineMode = true
        personal.apply { isPersonalPassphraseConfigured = true; isPersonalPassphraseNeeded = true; personalPassphrase = "kept" }
        val (host, step) = open()
        assertFalse(step.binding.refreshButton.isVisible)
        step.confirm("other")
        assertEquals(app.getString(R.string.personal_passphrase_fragment_error_password_mismatch), step.binding.passphraseField.error.toString())
        // The matching passphrase validates the step; the wait lets the host's callback run.
        step.confirm("kept")
        StandInServer.waitUntil { host.validated }
    }
}
