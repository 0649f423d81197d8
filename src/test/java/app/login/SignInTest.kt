/*
 * Drives LoginActivity and its fragments through Robolectric against servers started by
 * StandInServer. The tests cover the server step, credentials, second factors, the SAML and web
 * second-factor pages, passphrase set-up, checks and resets, sign-out, ended sessions, offline
 * sign-in, quick unlock, and the privacy and rooted-device dialogs. Each test instance builds a
 * fresh activity at construction, right after the privacy consent flag is set, so the consent
 * dialog only shows where a test clears the flag. The helpers read the current step as the
 * navigation host's primary child and the latest dialog that is still showing, and waitUntil polls
 * until the UI or preferences reach the awaited state. Most tests run connect, then signIn, then
 * wait for a step. The @After method clears the quick-unlock state kept in AppServices so it
 * cannot carry over to the next test.
 */
package app.login

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import pamserver.StandInServer
import pamserver.StandInServer.waitUntil
import app.login.ui.DuoAuthFragment
import app.login.ui.LoginFragment
import app.login.ui.PassphraseFragment
import app.login.ui.PrivacyPolicyDialogFragment
import app.login.ui.SamlLoginFragment
import app.login.ui.RootDetectedDialogFragment
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.data.db.OfflineAudit
import com.calvodex.pam360.ui.exception.ExceptionActivity
import com.calvodex.pam360.ui.login.LoginActivity
import android.content.Intent
import androidx.core.os.bundleOf
import app.domain.ui.DomainBottomSheetFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.auth.SecondaryAuthMode
import app.util.AppServices
import com.zoho.authentication.activities.AuthenticationActivity
import di.HiltComponentHolder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The sign-in steps and the passphrase step against the server stand-in. */
@RunWith(PamTestRunner::class)
class SignInTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent
    // as a user who accepted the privacy consent before (asks it once)
    private val consented = component.loginPreferencesProvider.get().apply { isPrivacyPolicyAccepted = true }
    /**
     * Property initialisers run in order, so this activity is built after consented has set the
     * flag and sees the consent as already given.
     */
    private val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * The current step is the primary navigation fragment of the activity's navigation host. It is
     * null while no host or destination exists yet.
     */
    private fun step(): Any? = activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment
    private fun login() = step() as LoginFragment
    /**
     * Only a dialog that is still showing counts. A dismissed one yields null, so a wait for
     * dialog() != null is met by the next dialog raised.
     */
    private fun dialog(): AlertDialog? = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing) as AlertDialog?
    private fun dialogText() = dialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The server step; the stand-in's certificate is trusted when it asks. */
    private fun connect(url: String, trust: Boolean = true) {
        login().binding.serverDetailsBinder.serverNameField.setText(url)
        login().binding.serverDetailsBinder.organizationField.setText("default")
        login().binding.serverDetailsBinder.serverNextButton.performClick()
        // The wait ends on either outcome: some dialog (a certificate prompt, an error or a
        // refusal) or the flipper moving to child 1, the credentials page.
        waitUntil { dialog() != null || login().binding.loginViewFlipper.displayedChild == 1 }
        val asked = dialog()
        // Only the certificate prompt is accepted here. Any other dialog stays open for the
        // calling test to read.
        if (trust && asked != null && dialogText() == activity.getString(R.string.server_self_sign_certificate_prompt_message)) {
            asked.getButton(Dialog.BUTTON_POSITIVE).performClick()
            // The `!==` identity check keeps the prompt just answered from meeting the wait. Only
            // a different dialog or the credentials page ends it.
            waitUntil { dialog().let { it != null && it !== asked } || login().binding.loginViewFlipper.displayedChild == 1 }
        }
    }

    private fun signIn(user: String, password: String) {
        login().binding.credentialsBinder.usernameInput.setText(user)
        login().binding.credentialsBinder.passwordInput.setText(password)
        login().binding.credentialsBinder.loginButton.performClick()
    }

    private fun passphrase() = step() as PassphraseFragment

    /** Signs in as the stand-in's admin, up to the passphrase step. */
    private fun signInAsAdmin() {
        connect(StandInServer.start())
        signIn("admin", "admin-pass")
        waitUntil { step() is PassphraseFragment }
    }

    @org.junit.After
    fun forgetQuickUnlock() {
        // These entries are held in AppServices rather than in the test instance, so they are
        // cleared after every test.
        AppServices.secondaryAuthManager().enrolledModes.clear()
        AppServices.keys.clear()
        AppServices.secondaryAuthManager().nextAnswer = null
    }

    @Test
    fun theOrganisationsOfTheSignInAreListedInTheSwitch() {
        // The lambda edits the server's data before it starts, adding a second organisation. The
        // switch list should then hold two rows: the existing one and Finance.
        connect(StandInServer.start { data ->
            data.getAsJsonArray("organizations").add(com.google.gson.JsonParser.parseString("""{"id": "2", "name": "Finance", "urlName": "finance", "offlineDisabled": false}"""))
        })
        signIn("admin", "admin-pass")
        waitUntil { step() is PassphraseFragment }
        val switcher = Robolectric.buildActivity(com.calvodex.pam360.feature.organization.OrganizationActivity::class.java).setup().get()
        val list = switcher.binding.orgRecyclerView
        waitUntil { list.adapter!!.itemCount == 2 }
        @Suppress("UNCHECKED_CAST") val rows = list.adapter as androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>
        // Row 1 is created and bound through the adapter directly, so its text can be read without
        // laying out the list.
        val finance = rows.createViewHolder(list, rows.getItemViewType(1)).also { rows.bindViewHolder(it, 1) }.itemView
        assertTrue(finance.findViewById<TextView>(R.id.orgUrlText).text.contains("Finance", ignoreCase = true))
    }

    @Test
    fun thePrivacyLinkShowsTheServersText() {
        connect(StandInServer.start())
        login().binding.privacyButton.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The sheet is found as the only child fragment whose arguments carry argument_message.
        // Its title comes from the server.
        val sheet = login().childFragmentManager.fragments.single { it.arguments?.containsKey("argument_message") == true }
        assertEquals("Privacy at Example Corp", sheet.requireArguments().getString("argument_title"))
        val shown = (sheet as androidx.fragment.app.DialogFragment).dialog!!.window!!.decorView
        // The helper collects every TextView's text under the dialog's window, depth first.
        fun texts(view: View): List<String> = if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOfNotNull((view as? TextView)?.text?.toString())
        assertTrue(texts(shown).contains("Example Corp keeps the vault's audit trail for a year and shares it with no one."))
    }

    @Test
    fun aResendsReplyStaysReadableOverTheCountdown() {
        connect(StandInServer.start { data ->
            data.getAsJsonArray("users").map { it.asJsonObject }.single { it.get("loginName").asString == "carol" }.addProperty("secondFactor", "SMSPASSWORD_AUTH")
        })
        signIn("carol", "carol-pass")
        waitUntil { login().binding.loginForm.resendButton.isShown }
        val form = login().binding.loginForm
        // a reply to a resend stands above the countdown, which goes on
        form.resendButton.performClick()
        waitUntil { login().viewModel.resendOtpLiveData.value == com.calvodex.pam360.util.NetworkState.SUCCESS }
        // Two virtual seconds into the countdown, the reply must still lead, followed by a newline
        // and the wait message. Only the text before "60" is compared, because the number counts
        // down.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val shown = form.secondFactorMessage.text.toString()
        assertTrue(shown, shown.startsWith(login().viewModel.resendOtpLiveData.value!!.message + "\n") && shown.contains(activity.getString(R.string.login_fragment_resend_wait_message, 60).substringBefore("60")))
        // Three more resends, each starting with the value cleared so the wait sees a fresh
        // answer. That makes four in all, and the last reply is the limit message.
        repeat(3) {
            login().viewModel.resendOtpLiveData.value = null
            form.resendButton.performClick()
            waitUntil { login().viewModel.resendOtpLiveData.value.let { it == com.calvodex.pam360.util.NetworkState.SUCCESS || it == com.calvodex.pam360.util.NetworkState.FAILED } }
        }
        assertEquals("You have reached the resend limit.", form.secondFactorMessage.text.toString())
        // Three more seconds of countdown must not overwrite the limit message.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals("You have reached the resend limit.", form.secondFactorMessage.text.toString())
    }

    @Test
    fun aCorrectedFieldLosesItsError() {
        connect(StandInServer.start())
        signIn("", "x")
        assertEquals(activity.getString(R.string.edit_text_mandatory_message), login().binding.credentialsBinder.usernameLayout.error)
        // Filling the username clears its error, even though the empty password now fails.
        signIn("admin", "")
        assertEquals(null, login().binding.credentialsBinder.usernameLayout.error)
        // the second factor's code
        signIn("bob", "bob-pass")
        waitUntil { login().binding.loginViewFlipper.displayedChild == 2 }
        val form = login().binding.loginForm
        form.secondFactorSubmitButton.performClick()
        assertEquals(activity.getString(R.string.edit_text_mandatory_message), form.secondFactorLayout.error)
        form.secondFactorEditText.setText("000000")
        form.secondFactorSubmitButton.performClick()
        assertEquals(null, form.secondFactorLayout.error)
        waitUntil { dialog() != null } // the server's refusal is shown here, not in the test that runs next
    }

    @Test
    fun aCorrectedServerUrlLosesItsError() {
        val server = login().binding.serverDetailsBinder
        // No connect happens here, so the server step is what the activity shows from the start.
        server.organizationLayout.visibility = View.VISIBLE // as on a multi-tenant server
        server.serverNameField.setText("http://127.0.0.1")
        server.serverNextButton.performClick()
        // An http URL fails the scheme check, and the error sits on the server name field.
        assertEquals(activity.getString(R.string.login_fragment_servername_scheme_error_message), server.serverNameLayout.error)
        server.serverNameField.setText("https://127.0.0.1")
        // With https the URL passes, so its error clears. The organisation name "-bad" is refused
        // on its own layout.
        server.organizationField.setText("-bad")
        server.serverNextButton.performClick()
        assertEquals(null, server.serverNameLayout.error)
        assertEquals(activity.getString(R.string.login_fragment_org_name_error_message), server.organizationLayout.error)
    }

    @Test
    fun aServerBelowBuild6000IsRefused() {
        // 5900 is below the 6000 named in the test, so the server is refused after it answers.
        val url = StandInServer.start { it.getAsJsonObject("server").addProperty("buildNumber", "5900") }
        connect(url)
        assertEquals(activity.getString(R.string.mobile_support_not_available_prompt), dialogText())
        // The flipper stays on child 0, the server step.
        assertEquals(0, login().binding.loginViewFlipper.displayedChild)
    }

    @Test
    fun theTermsLinkShowsTheBundledMobileTermsWhenTheServerHasNone() {
        connect(StandInServer.start())
        login().binding.termsButton.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = login().childFragmentManager.findFragmentByTag("terms_tag")!!
        assertEquals(activity.getString(R.string.login_fragment_mobile_terms_and_conditions_message), sheet.requireArguments().getString("argument_message"))
        assertEquals(activity.getString(R.string.login_fragment_terms_conditions_title), sheet.requireArguments().getString("argument_title"))
    }

    @Test
    fun trustingTheServerStoresItsFingerprintAndConnects() {
        val url = StandInServer.start()
        // trust = false leaves the certificate prompt open, so the test can read and accept it
        // itself.
        connect(url, trust = false)
        assertEquals(activity.getString(R.string.server_self_sign_certificate_prompt_message), dialogText())
        dialog()!!.getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitUntil { login().binding.loginViewFlipper.displayedChild == 1 }
        // Accepting stores the trust flag and a fingerprint, and marks the server as set once the
        // credentials page shows.
        assertTrue(component.loginPreferencesProvider.get().hasUserTrustedSelfSignedServer)
        assertEquals(95, component.loginPreferencesProvider.get().trustedServerFingerprint.length)
        assertTrue(component.provideServerPreferencesProvider.get().isServerSet)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        connect(StandInServer.start())
        signIn("admin", "wrong")
        waitUntil { dialog() != null }
        assertEquals("Invalid username or password", dialogText())
    }

    @Test
    fun theAuthenticatorCodeSignsInAndAWrongOneIsRefused() {
        connect(StandInServer.start())
        signIn("bob", "bob-pass")
        waitUntil { login().binding.loginViewFlipper.displayedChild == 2 }
        login().binding.loginForm.secondFactorEditText.setText("000000")
        login().binding.loginForm.secondFactorSubmitButton.performClick()
        waitUntil { dialog() != null }
        assertEquals("Invalid verification code", dialogText())
        dialog()!!.getButton(Dialog.BUTTON_POSITIVE).performClick()

        // totpNow computes a code for the current time from the given secret, so it is valid when
        // the server checks it.
        login().binding.loginForm.secondFactorEditText.setText(StandInServer.totpNow("JBSWY3DPEHPK3PXP"))
        login().binding.loginForm.secondFactorSubmitButton.performClick()
        waitUntil { step() is PassphraseFragment }
        assertEquals("bob", component.loginPreferencesProvider.get().userLoginName)
    }

    @Test
    fun theWebSecondFactorPageHandsItsCodeOnAndSignsIn() {
        val url = StandInServer.start()
        connect(url)
        signIn("erin", "erin-pass")
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is DuoAuthFragment }
        val duo = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as DuoAuthFragment
        val web = shadowOf(duo.binding.webView)
        // The web second-factor page is loaded from the server's prompt path with a key query
        // parameter.
        assertTrue(web.lastLoadedUrl.startsWith("$url/duo/prompt?key="))
        duo.binding.cancelBtn.performClick()
        assertEquals(activity.getString(R.string.duo_web_auth_fragment_cancel_duo_alert_description), dialogText())
        dialog()!!.dismiss()
        // A hand-built redirect to the done URL carries the code from webSecondFactorCode(), as
        // the page would on success.
        val redirect = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("$url/duo/done?duo_code=${StandInServer.webSecondFactorCode()}")
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A true return means the client took over the URL instead of loading it. That handover is
        // what finishes the sign-in.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(null, redirect))
        waitUntil { step() is PassphraseFragment }
        assertEquals("erin", component.loginPreferencesProvider.get().userLoginName)
    }

    @Test
    fun anotherUserThanLastTimeFindsTheLocalDataCleared() {
        val database = component.appDatabaseProvider.get()
        // An audit and a stored userId of "99" stand for a previous user. Signing in as admin
        // stores "1", and the mismatch clears the local data.
        runBlocking { database.getOfflineDao().insertAudit(OfflineAudit("someone", "Some One", "99", "1", "PASSWORD", "PASSWORD_RETRIEVED", "r")) }
        component.loginPreferencesProvider.get().userId = "99"
        signInAsAdmin()
        assertEquals(0, runBlocking { database.getOfflineDao().getAllAudits() }.size)
        assertEquals("1", component.loginPreferencesProvider.get().userId)
    }

    @Test
    fun aNewPassphraseNeedsEightCharactersTypedTwice() {
        signInAsAdmin()
        val form = passphrase().binding
        form.passphraseField.setText("short")
        form.reEnterPassphraseField.setText("short")
        form.submitButton.performClick()
        assertEquals(activity.getString(R.string.passphrase_fragment_passphrase_validation_min_length_error_message), form.passwordEditTextLayout.error)
        form.passphraseField.setText("long enough")
        // The two entries differ only in the case of the last letter, so the comparison is
        // case-sensitive.
        form.reEnterPassphraseField.setText("long enougH")
        form.submitButton.performClick()
        assertEquals(activity.getString(R.string.passphrase_fragment_reenter_passphrase_error_message), form.confirmPasswordEditTextLayout.error)
        // Neither refusal may store a passphrase.
        assertFalse(component.passphrasePreferencesProvider.get().isPassphraseSet)

        form.reEnterPassphraseField.setText("long enough")
        form.submitButton.performClick()
        assertEquals("long enough", component.passphrasePreferencesProvider.get().passphrase)
    }

    @Test
    fun fiveWrongPassphrasesWipeTheData() {
        signInAsAdmin()
        component.passphrasePreferencesProvider.get().apply { passphrase = "the right one"; isPassphraseSet = true }
        // showSteps(true) returns to the passphrase step, which now checks the stored passphrase
        // instead of asking for a new one.
        activity.showSteps(true)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val form = passphrase().binding
        // Four wrong tries produce the warning while the user stays signed in. The fifth signs
        // out, clears the passphrase and disables submit.
        repeat(4) {
            form.passphraseField.setText("wrong one $it")
            form.submitButton.performClick()
        }
        assertEquals(activity.getString(R.string.passphrase_fragment_unsuccessful_attempt_warning_message), form.passwordEditTextLayout.error)
        assertTrue(component.loginPreferencesProvider.get().isLoggedIn)
        form.passphraseField.setText("wrong again")
        form.submitButton.performClick()
        waitUntil { !component.loginPreferencesProvider.get().isLoggedIn }
        assertFalse(form.submitButton.isEnabled)
        assertFalse(component.passphrasePreferencesProvider.get().isPassphraseSet)
    }

    @Test
    fun aPickedDomainGoesWithTheFirstFactor() {
        val url = StandInServer.start { data ->
            data.getAsJsonObject("server").apply {
                // With an AD first factor the server lists domains. CORP comes first and shows by
                // default, while dave belongs to LAB.
                addProperty("firstFactor", "AD")
                add("domains", JsonArray().apply { add("CORP"); add("LAB") })
            }
            data.getAsJsonArray("users").add(JsonObject().apply {
                addProperty("id", "9"); addProperty("loginName", "dave"); addProperty("password", "dave-pass"); addProperty("domain", "LAB")
            })
        }
        connect(url)
        assertEquals("CORP", login().binding.credentialsBinder.domainText.text)
        login().binding.credentialsBinder.domainText.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = login().childFragmentManager.findFragmentByTag("domain_bottom_sheet_tag") as DomainBottomSheetFragment
        // Measuring and laying out the list creates its view holders, so positions 0 and 1 can be
        // found.
        sheet.binding.recyclerView.measure(0, 0)
        sheet.binding.recyclerView.layout(0, 0, 1000, 1000)
        // the current domain's row is tinted with the theme's primary container colour
        val current = sheet.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        // A colour other than 0 means the selected row's background is not fully transparent.
        assertTrue(current.isSelected && (current.background.current as android.graphics.drawable.ColorDrawable).color != 0)
        sheet.binding.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("LAB", login().binding.credentialsBinder.domainText.text)
        signIn("dave", "dave-pass")
        waitUntil { step() is PassphraseFragment }
    }

    @Test
    fun theSamlPagesCookiesSignInWithTheUsersDetails() {
        val url = StandInServer.start { data ->
            data.getAsJsonObject("server").apply { addProperty("firstFactor", "AD"); add("domains", JsonArray().apply { add("CORP") }) }
        }
        connect(url)
        val saml = SamlLoginFragment()
        // The SAML fragment is put in place directly rather than reached through the sign-in
        // steps.
        activity.supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, saml).commitNow()
        val token = "tok=en"
        // The session is registered on the server for the token. The two cookies carry the session
        // id and the token, and onPageFinished is where the fragment reads them.
        StandInServer.openSession(token, "1")
        android.webkit.CookieManager.getInstance().setCookie(url, "SESSIONID=s1")
        android.webkit.CookieManager.getInstance().setCookie(url, "AUTHKEY=$token")
        shadowOf(saml.binding.samlWebView).webViewClient.onPageFinished(saml.binding.samlWebView, url)
        waitUntil { step() is PassphraseFragment }
        assertEquals("s1", component.loginPreferencesProvider.get().loginSessionID)
        assertEquals("admin", component.loginPreferencesProvider.get().userLoginName)
        // The domain stored is CORP, the server's only domain.
        assertEquals("CORP", component.loginPreferencesProvider.get().domainName)
    }

    @Test
    fun anUnreachableServerOffersTheOfflineSignIn() {
        // ServerSocket(0) binds a free port and use closes it again, leaving a URL that nothing
        // listens on.
        val closed = ServerSocket(0).use { "https://127.0.0.1:${it.localPort}" }
        component.provideServerPreferencesProvider.get().apply { serverUrl = closed; isServerSet = true }
        component.loginPreferencesProvider.get().isLoggedIn = true
        val again = Robolectric.buildActivity(LoginActivity::class.java,
            Intent(app, LoginActivity::class.java).putExtra("intent_re_authenticate", true)).setup().get()
        waitUntil { dialog() != null }
        // The neutral button of the unreachable-server dialog chooses the offline sign-in.
        dialog()!!.getButton(Dialog.BUTTON_NEUTRAL).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val steps = again.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment
        assertEquals(PassphraseMode.OFFLINE_VALIDATE, (steps as PassphraseFragment).viewModel.mode)
        assertTrue(component.provideSettingsPreferencesProvider.get().offlineMode)
    }

    @Test
    fun aResetRefusesTheOldPassphrase() {
        component.passphrasePreferencesProvider.get().apply { passphrase = "the old one"; isPassphraseSet = true }
        component.loginPreferencesProvider.get().isLoggedIn = true
        // The reset event argument makes the step ask for the current passphrase as well as the
        // new one.
        activity.showSteps(true, bundleOf("arg_passphrase_reset_event" to true))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val form = passphrase().binding
        form.currentPassphraseField.setText("the old one")
        form.passphraseField.setText("the old one")
        form.reEnterPassphraseField.setText("the old one")
        form.submitButton.performClick()
        // A new passphrase equal to the current one is refused on the new passphrase's field.
        assertEquals(activity.getString(R.string.passphrase_fragment_reset_same_as_old_prompt), form.passwordEditTextLayout.error)
        form.passphraseField.setText("a new one!")
        form.reEnterPassphraseField.setText("a new one!")
        form.submitButton.performClick()
        assertEquals("a new one!", component.passphrasePreferencesProvider.get().passphrase)
    }

    @Test
    fun signingOutSendsTheAuditAndClearsTheSession() {
        signInAsAdmin()
        passphrase().binding.logoutButton.performClick()
        // After logout the activity starts LoginActivity again. The wait polls until that start is
        // recorded.
        waitUntil { shadowOf(activity).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertTrue(StandInServer.audits().any { it.get("OPERATIONTYPE")?.asString == "MOBILE_LOGOUT" })
        assertFalse(component.loginPreferencesProvider.get().isLoggedIn)
        assertEquals("", component.loginPreferencesProvider.get().authKey)
        // The server's certificate trust survives sign-out, while the auth key and the logged-in
        // flag are cleared.
        assertTrue(component.loginPreferencesProvider.get().hasUserTrustedSelfSignedServer)
    }

    @Test
    fun aTerminatedSessionOpensTheSessionEndedScreen() {
        signInAsAdmin()
        StandInServer.endSessions()
        var done = false
        // Any API call made after the sessions end triggers the handling. done only turns true
        // once the call returns, and the screen is started from the application.
        CoroutineScope(Dispatchers.IO).launch { component.authApi().getFeatureRoles(); done = true }
        waitUntil { done }
        val screen = shadowOf(app).nextStartedActivity
        assertEquals(ExceptionActivity::class.java.name, screen.component!!.className)
        assertEquals("Your session has been terminated.", screen.getStringExtra("exception_message"))
    }

    @Test
    fun theSessionEndedScreenSignsOutClearingTheSessionAndSignsInAgainAtTheCredentials() {
        signInAsAdmin()
        // Signed in is set explicitly, so the sign-out below has a session to clear.
        component.loginPreferencesProvider.get().isLoggedIn = true
        StandInServer.endSessions()
        val ended = Robolectric.buildActivity(ExceptionActivity::class.java,
            Intent(app, ExceptionActivity::class.java).putExtra("exception_message", "Your session has been terminated.")).setup().get()
        // sign out clears the stored session, though the server can't be told, and leads to the sign-in steps
        ended.findViewById<View>(R.id.logoutButton).performClick()
        waitUntil { shadowOf(ended).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertEquals("", component.loginPreferencesProvider.get().authKey)
        assertFalse(component.loginPreferencesProvider.get().isLoggedIn)
        // sign in again leads to the credentials
        ended.findViewById<View>(R.id.signInButton).performClick()
        // The next activity is built from the intent the ended-session screen actually started.
        val again = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(ended).nextStartedActivity).setup().get()
        assertTrue(again.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment is LoginFragment)
    }

    @Test
    fun anEnrolledQuickUnlockFillsThePassphraseStep() {
        component.passphrasePreferencesProvider.get().apply { passphrase = "kept by the key"; isPassphraseSet = true }
        component.loginPreferencesProvider.get().apply { isLoggedIn = true; isSwiftLoginEnable = true }
        // A PIN enrolment and the key bytes are stored under the same alias, and nextAnswer = true
        // makes the next authentication succeed.
        AppServices.secondaryAuthManager().enrolledModes["pam_swift_key"] = SecondaryAuthMode.PIN_CODE
        AppServices.keys["pam_swift_key"] = "kept by the key".toByteArray()
        AppServices.secondaryAuthManager().nextAnswer = true
        val unlock = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val asked = shadowOf(unlock).nextStartedActivityForResult
        assertEquals(AuthenticationActivity::class.java.name, asked.intent.component!!.className)
        // The authentication activity is run for real, and its result is handed back to the
        // activity that asked for it.
        val sdk = Robolectric.buildActivity(AuthenticationActivity::class.java, asked.intent).setup().get()
        shadowOf(unlock).receiveResult(asked.intent, shadowOf(sdk).resultCode, shadowOf(sdk).resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Quick unlock skips the passphrase step and goes straight to MainActivity.
        assertEquals("com.calvodex.pam360.ui.MainActivity", shadowOf(unlock).nextStartedActivity.component!!.className)
    }

    @Test
    fun signingInAgainRecordsTheEndedSessionAndUploadsTheStoredAudits() {
        signInAsAdmin()
        val database = component.appDatabaseProvider.get()
        runBlocking { database.getOfflineDao().insertAudit(OfflineAudit("admin", "Ada Admin", "1", "1", "PASSWORD", "PASSWORD_RETRIEVED", "offline look")) }
        // Launching with intent_re_authenticate records the ended session and uploads the stored
        // audits. The wait polls until the local table is empty.
        Robolectric.buildActivity(LoginActivity::class.java,
            Intent(app, LoginActivity::class.java).putExtra("intent_re_authenticate", true)).setup()
        waitUntil { runBlocking { database.getOfflineDao().getAllAudits() }.isEmpty() }
        // Audits are read under either key spelling, since the entries checked here use different
        // cases.
        val operations = StandInServer.audits().map { (it.get("OPERATIONTYPE") ?: it.get("operationType"))?.asString }
        assertTrue(operations.containsAll(listOf("MOBILE_SESSION_TERMINATED", "PASSWORD_RETRIEVED")))
        assertTrue(component.loginPreferencesProvider.get().isSessionTerminated)
    }

    @Test
    fun theRevalidationAfterThePausePeriodReturnsToTheScreenBelow() {
        component.passphrasePreferencesProvider.get().apply { passphrase = "the right one"; isPassphraseSet = true }
        component.loginPreferencesProvider.get().isLoggedIn = true
        val again = Robolectric.buildActivity(LoginActivity::class.java,
            Intent(app, LoginActivity::class.java).putExtra("intent_passphrase_revalidate", true)).setup().get()
        val steps = again.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as PassphraseFragment
        assertEquals(PassphraseMode.REVALIDATE, steps.viewModel.mode)
        steps.binding.passphraseField.setText("the right one")
        steps.binding.submitButton.performClick()
        // Revalidation finishes with RESULT_OK and starts nothing, so the screen underneath shows
        // again.
        assertTrue(again.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(again).resultCode)
        assertEquals(null, shadowOf(again).nextStartedActivity)

        // a shortcut's revalidation goes on to its destination
        val shortcut = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)
            .putExtra("intent_passphrase_revalidate", true).putExtra("shortcut_destination", "access_request")).setup().get()
        val step = shortcut.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as PassphraseFragment
        step.binding.passphraseField.setText("the right one")
        step.binding.submitButton.performClick()
        val home = shadowOf(shortcut).nextStartedActivity
        assertEquals("com.calvodex.pam360.ui.MainActivity", home.component!!.className)
        assertEquals("access_request", home.getStringExtra("shortcut_destination"))
    }

    @Test
    fun theSignInAsksForThePrivacyConsentUntilItIsAcceptedAndARejectClosesTheApp() {
        val preferences = component.loginPreferencesProvider.get()
        preferences.isPrivacyPolicyAccepted = false
        val asked = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val consent = dialog()!!
        // The consent dialog cannot be dismissed by cancelling. Only its buttons close it.
        assertFalse(shadowOf(consent).isCancelable)
        consent.findViewById<Button>(R.id.viewPrivacyPolicyBtn)!!.performClick()
        assertEquals("https://www.product.example/privacy.html", shadowOf(asked).nextStartedActivity.dataString)
        consent.getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitUntil { preferences.isPrivacyPolicyAccepted }
        // Once consent is accepted, a new activity adds no consent fragment.
        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, next.supportFragmentManager.findFragmentByTag("privacy_policy_consent"))

        preferences.isPrivacyPolicyAccepted = false
        val rejecting = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Rejecting finishes the activity and leaves the flag false.
        dialog()!!.getButton(Dialog.BUTTON_NEGATIVE).performClick()
        waitUntil { rejecting.isFinishing }
        assertFalse(preferences.isPrivacyPolicyAccepted)
    }

    @Test
    fun theRootedDeviceDialogOnlyClosesTheApp() {
        RootDetectedDialogFragment().show(activity.supportFragmentManager, null)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.root_detected_dialog_message), dialogText())
        // The negative button is hidden, so the positive one is the only way out, and it closes
        // the activity.
        assertEquals(View.GONE, dialog()!!.getButton(Dialog.BUTTON_NEGATIVE).visibility)
        dialog()!!.getButton(Dialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
    }
}
