/*
 * Drives PersonalViewModel and PersonalAccountsAddFragment against a server from StandInServer. It
 * covers saving a new personal account, checking and generating passwords by policy, configuring a
 * TOTP from a scanned code, and the form's mandatory-field and policy errors. Each test first
 * starts a fresh server, signs in through StandInServer.signedIn and stores the personal
 * passphrase, because the personal API calls are made with that passphrase. The view-model tests
 * build PersonalViewModel directly from the Hilt singleton's services, with category_id "1" in its
 * SavedStateHandle. The UI tests open PersonalActivity's add-account fragment and press its views,
 * idling the main looper after each UI step. Saves are confirmed by listing category 1's accounts
 * from the server again.
 */
package app.formvalidation

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import app.api.PasswordPolicyApi
import android.app.Activity
import androidx.core.view.children
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.feature.totp.TotpConfigurationActivity
import com.calvodex.pam360.ui.personal.PersonalActivity
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import app.api.PersonalApi
import app.result.SuccessResult
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.GeneratedPassword
import di.HiltComponentHolder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import pamserver.StandInServer

/** The personal account form's server side (save, policy check) and its TOTP set-up against the stand-in. */
@RunWith(PamTestRunner::class)
class PersonalAccountFormTest {
    /**
     * The cast to AppDelegate is what gives access to generatedComponent() on the next line.
     */
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    /**
     * Every call starts a new server and signs in again, so no test sees another's saved accounts.
     * The view model gets the preferences object holding the passphrase set just before it is
     * built.
     */
    private fun form(): PersonalViewModel {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        component.personalPreferencesProvider.get().personalPassphrase = "my personal passphrase"
        val services = component.retrofitServiceFactoryProvider.get()
        return PersonalViewModel(
            services.createService(PersonalApi::class.java) as PersonalApi, component.personalPreferencesProvider.get(),
            services.createService(PasswordPolicyApi::class.java) as PasswordPolicyApi, component.gsonUtilProvider.get(),
            component.productVersionCompatProvider.get(), SavedStateHandle(mapOf("category_id" to "1"))
        )
    }

    @Test
    fun aNewAccountIsSavedUnderItsCategory() = runBlocking {
        val viewModel = form()
        // Values are only put once the category's fields have loaded, so the save works on the
        // loaded field list.
        StandInServer.waitUntil { viewModel.fieldsState.value == NetworkState.SUCCESS }
        viewModel.fieldValues.putAll(mapOf("ACCOUNTNAME" to "mail", "USERNAME" to "me", "PASSWORD" to "s3cret!Word"))
        PersonalTaskLambda(viewModel).saveAccount()
        // saveState moves from NOTHING through LOADING to an end state. The wait accepts either
        // end, so a FAILED result shows up in the assertion below instead of as a timeout.
        StandInServer.waitUntil { viewModel.saveState.value.let { it != NetworkState.NOTHING && it != NetworkState.LOADING } }
        assertEquals(NetworkState.SUCCESS, viewModel.saveState.value)
        val service = component.retrofitServiceFactoryProvider.get().createService(PersonalApi::class.java) as PersonalApi
        // The query asks for category "1", offset 0, 50 rows and an empty search. The new account
        // only needs to be among those first 50.
        val accounts = service.getTelnoVanAccounts("my personal passphrase", "1", "accounts", 0, 50, "") as SuccessResult
        assertTrue(accounts.data.accounts.list.any { it.optString("ACCOUNTNAME") == "mail" })
    }

    @Test
    fun aPasswordIsCheckedAgainstThePolicy() {
        val viewModel = form()
        // "short" has 5 characters, under the 12 the server's message asks for, so the check fails
        // with that message as text. The field name travels back as the pair's first element.
        viewModel.generatePassword("short", "Strong", "PASSWORD")
        StandInServer.waitUntil { viewModel.generatedPassword.value?.second == NetworkState.FAILED }
        assertEquals("The password must have at least 12 characters.", viewModel.generatedPassword.value!!.second.message)
        // "Long-enough-1" has 13 characters, so it passes the length rule. The pair comes back
        // tagged with the same field name.
        viewModel.generatePassword("Long-enough-1", "Strong", "PASSWORD")
        StandInServer.waitUntil { viewModel.generatedPassword.value?.second == NetworkState.SUCCESS }
        assertEquals("PASSWORD", viewModel.generatedPassword.value!!.first)
    }

    @Test
    fun aPasswordIsGeneratedByThePickedPolicyForItsField() {
        val viewModel = form()
        StandInServer.waitUntil { viewModel.passwordPolicies.isNotEmpty() }
        // policyMap keys are "password_" plus the field name. The default policy's name is stored
        // under that key, and the same key is sent along to come back as the result's view tag.
        viewModel.policyMap["password_PASSWORD"] = viewModel.passwordPolicies.first { it.defaultPolicy }.policyName
        viewModel.generateAndSendOTP(viewModel.policyMap["password_PASSWORD"]!!, "password_PASSWORD")
        StandInServer.waitUntil { viewModel.passwordResult.value is GeneratedPassword }
        val generated = viewModel.passwordResult.value as GeneratedPassword
        assertTrue(generated.viewTag!!.contains("password_PASSWORD"))
        // The generated password must carry the key in its viewTag and meet the same 12-character
        // minimum the policy check reported above.
        assertTrue(generated.generatedPassword.length >= 12)
    }

    @Test
    fun aScannedSetUpCodeConfiguresTheTotpAndAnotherCodeIsRefused() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        component.personalPreferencesProvider.get().apply { personalPassphrase = "my personal passphrase"; isPassphraseValidatedForThisSession = true }
        component.provideServerPreferencesProvider.get().buildNumber = "8100"
        val host = Robolectric.buildActivity(PersonalActivity::class.java).setup().get()
        host.showAddAccountFragment("1", "Web Accounts", "Web Accounts", null, false, null)
        // Idling the main looper commits the fragment transaction. single() then fails if the form
        // is missing or present twice.
        shadowOf(Looper.getMainLooper()).idle()
        val form = host.supportFragmentManager.fragments.filterIsInstance<PersonalAccountsAddFragment>().single()
        StandInServer.waitUntil { form.viewModel.fieldsState.value == NetworkState.SUCCESS }
        // scan() presses the configure button and checks that TotpConfigurationActivity was
        // started for a result. It then delivers RESULT_OK with the code as qr_data, as the
        // scanner would, and idles so the form handles the result.
        fun scan(code: String) {
            form.binding.totpConfigureBtn.performClick()
            val started = shadowOf(host).nextStartedActivityForResult
            assertEquals(TotpConfigurationActivity::class.java.name, started.intent.component!!.className)
            shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("qr_data", code))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A web URL and a Wi-Fi code are both refused with the same message. The first dialog is
        // dismissed, so the second assertion reads the dialog raised by the second scan.
        scan("https://example.com/not-a-totp")
        assertEquals("This code does not set up a TOTP.", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        ShadowDialog.getLatestDialog().dismiss()
        scan("WIFI:S:home;T:WPA;P:secret;;")
        assertEquals("This code does not set up a TOTP.", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        assertFalse(form.viewModel.isTotpConfigured)
        // This URI gives a secret, an algorithm and a digit count but no period. The expected
        // validity "30" therefore shows the value used when the period is absent.
        scan("otpauth://totp/Mail:ada?secret=JBFHX9CSUMMI2IFV&algorithm=SHA256&digits=8")
        assertTrue(form.viewModel.isTotpConfigured && form.viewModel.isTotpModified)
        assertEquals(listOf("JBFHX9CSUMMI2IFV", "SHA256", "8", "30"),
            with(form.viewModel) { listOf(totpSecret, totpAlgorithm.name, totpDigits, totpValidity) })
    }

    /**
     * savedShops counts the server's accounts named Shop in category 1. A result of exactly 1
     * proves that one Done press sent one save, not a duplicate.
     */
    private fun savedShops(): Int {
        val service = component.retrofitServiceFactoryProvider.get().createService(PersonalApi::class.java) as PersonalApi
        val accounts = runBlocking { service.getTelnoVanAccounts("my personal passphrase", "1", "accounts", 0, 50, "") } as SuccessResult
        return accounts.data.accounts.list.count { it.optString("ACCOUNTNAME") == "Shop" }
    }

    @Test
    fun withThePolicyEnforcedAWeakPasswordShowsThePolicysMessageAndAGoodOneSavesOnce() {
        // enforcePolicy = true stores the setting that makes the form check passwords against the
        // policy before saving.
        val (_, form) = openForm(enforcePolicy = true)
        val fields = edits(form.binding.container)
        fields.first { it.hint == "Account Name *" }.setText("Shop")
        val password = fields.first { it.id == R.id.passwordField }
        password.setText("weak")
        form.binding.doneBtn.performClick()
        val layout = form.binding.container.findViewWithTag<android.view.View>("PASSWORD").findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.customPasswordLayout)
        // Only the presence of a first error is awaited here. Its wording is not pinned, while the
        // next step's is.
        StandInServer.waitUntil { layout.error != null }
        // edited, Done checks it again: the policy's next message
        password.setText("Shop1Password12345")
        form.binding.doneBtn.performClick()
        StandInServer.waitUntil { layout.error == "The password must contain a special character." }
        // typed again, the field is checked when the person moves on; once that check has answered, Done saves
        password.requestFocus()
        password.setText("Sh0p!Password-1")
        fields.first { it.hint == "Account Name *" }.requestFocus()
        // Moving focus to the account name makes the form check the password on its own. A true
        // entry for "PASSWORD" means that check passed, and only then is Done pressed.
        StandInServer.waitUntil { form.viewModel.passwordPolicyResults["PASSWORD"] == true }
        assertEquals(null, layout.error)
        form.binding.doneBtn.performClick()
        StandInServer.waitUntil { form.viewModel.saveState.value == NetworkState.SUCCESS }
        // A virtual second on the main looper plus a real 500 ms lets animations and any stray
        // second request finish before counting. A double save would then show as 2.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        Thread.sleep(500)
        assertEquals(1, savedShops())
    }

    private fun openForm(enforcePolicy: Boolean = false): Pair<PersonalActivity, PersonalAccountsAddFragment> {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        component.personalPreferencesProvider.get().apply { personalPassphrase = "my personal passphrase"; isPassphraseValidatedForThisSession = true }
        component.provideServerPreferencesProvider.get().buildNumber = "8100"
        // as the sign-in leaves the stand-in organisation's settings: the personal password policy is not enforced
        component.generalSettingsPreferenceProvider.get().enforcePersonalPasswordPolicy = enforcePolicy
        val host = Robolectric.buildActivity(PersonalActivity::class.java).setup().get()
        host.showAddAccountFragment("1", "Web Accounts", "Web Accounts", null, false, null)
        shadowOf(Looper.getMainLooper()).idle()
        val form = host.supportFragmentManager.fragments.filterIsInstance<PersonalAccountsAddFragment>().single()
        StandInServer.waitUntil { form.viewModel.fieldsState.value == NetworkState.SUCCESS }
        // A second idle after the fields load lets their views be added to the container before
        // the tests search it.
        shadowOf(Looper.getMainLooper()).idle()
        return host to form
    }

    /**
     * The search goes depth first in child order, so first { } returns the earliest matching
     * EditText in layout order.
     */
    private fun edits(view: android.view.View): List<android.widget.EditText> = when (view) {
        is android.widget.EditText -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aMissingMandatoryFieldIsRefusedAndTheFilledFormIsSaved() = runBlocking {
        val (_, form) = openForm()
        val fields = edits(form.binding.container)
        // The password field is matched by its id or by the starred hint, whichever the layout
        // gives it.
        fields.first { it.id == R.id.passwordField || it.hint == "Password *" }.setText("Sh0p!Password-1")
        form.binding.doneBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // NOTHING means no save request started: the empty Account Name stopped the form before it
        // reached the view model's save.
        assertEquals(NetworkState.NOTHING, form.viewModel.saveState.value)
        val accountName = fields.first { it.hint == "Account Name *" }
        // The error sits on the TextInputLayout two parents above the EditText, not on the
        // EditText itself.
        assertEquals("This field is required.", (accountName.parent.parent as com.google.android.material.textfield.TextInputLayout).error)
        accountName.setText("Shop")
        form.binding.doneBtn.performClick()
        StandInServer.waitUntil { form.viewModel.saveState.value == NetworkState.SUCCESS }
        // one Done, one request: the form's overlay animations end once
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        Thread.sleep(500)
        assertEquals(1, savedShops())
    }
}
