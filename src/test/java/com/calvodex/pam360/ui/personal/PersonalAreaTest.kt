/*
 * Tests the personal area of PersonalActivity under Robolectric against a StandInServer signed in
 * as user "1": the passphrase step, the categories, a category's accounts in TelnoVanFragment, an
 * account's details, the add and edit form, and the offline download. Each test starts the server
 * before building the activity. The shared webAccounts helper then sets the personal preferences
 * and clicks into the first category. RecyclerViews are laid out by hand and read back as the text
 * of every TextView under them. After each click the main looper is idled so that fragment changes
 * happen before the next lookup.
 */
package com.calvodex.pam360.ui.personal

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.personal.categories.PersonalCategoriesFragment
import app.telnovan.TelnoVanFragment
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pamserver.StandInServer

/** The personal area with its passphrase validated: the categories, a category's accounts and an account's details. */
@RunWith(PamTestRunner::class)
class PersonalAreaTest {
    /**
     * The app is cast to AppDelegate so that its Hilt singleton component can be reached. That
     * component's providers set the preferences a test needs before an activity is built.
     */
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    /**
     * Measures and lays out the list at an exact 1080×1920 so that its rows exist as child views.
     * getChildAt and texts read those rows straight after the data arrives.
     */
    private fun RecyclerView.laidOut(): RecyclerView = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * Collects text depth first, in child order. ViewGroups are searched before the TextView case
     * is tried, and an EditText counts as a TextView, so typed values show up too. Views of any
     * other kind add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Looks up the fragment's recyclerView each time it is called and lays it out. requireView
     * throws if the fragment has no view yet.
     */
    private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.recyclerView).laidOut()

    /** The personal area with the passphrase given this session, at the Web Accounts category's accounts. */
    private fun webAccounts(): Pair<PersonalActivity, TelnoVanFragment> {
        // Both values are set before the activity is built. With the session already marked as
        // validated, the activity opens on the categories instead of the passphrase step that the
        // first test reaches with the flag false.
        component.personalPreferencesProvider.get().apply { personalPassphrase = "my personal passphrase"; isPassphraseValidatedForThisSession = true }
        val area = Robolectric.buildActivity(PersonalActivity::class.java).setup().get()
        // single() throws unless exactly one categories fragment is attached.
        val categories = area.supportFragmentManager.fragments.filterIsInstance<PersonalCategoriesFragment>().single()
        StandInServer.waitUntil { texts(categories.list()).contains("Web Accounts") }
        // Clicks the first row, so the test relies on "Web Accounts" being the first category
        // listed.
        categories.list().getChildAt(0).performClick()
        // Runs the main-thread work the click queued, such as the fragment transaction, so the
        // accounts fragment is attached when it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return area to area.supportFragmentManager.fragments.filterIsInstance<TelnoVanFragment>().single()
    }

    @Test
    fun theCheckedPassphraseOpensTheCategoriesWithTheLockAndAddOpensTheForm() {
        // Starts the server with its default data and signs in as user "1". This must come before
        // any activity is built.
        StandInServer.signedIn(component, StandInServer.start(), "1")
        // With the flag false, the activity shows the passphrase fragment first.
        component.personalPreferencesProvider.get().isPassphraseValidatedForThisSession = false
        val area = Robolectric.buildActivity(PersonalActivity::class.java).setup().get()
        val step = area.supportFragmentManager.fragments.filterIsInstance<personal.passphrase.PersonalPassphraseFragment>().single()
        StandInServer.waitUntil { step.binding.confirmBtn.isShown }
        step.binding.passphraseField.setText("my personal passphrase")
        step.binding.confirmBtn.performClick()
        // Polls until validation has swapped in the categories fragment.
        StandInServer.waitUntil { area.supportFragmentManager.fragments.any { it is PersonalCategoriesFragment } }
        val categories = area.supportFragmentManager.fragments.filterIsInstance<PersonalCategoriesFragment>().single()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(categories.requireView().findViewById<View>(R.id.lockIcon).isShown)
        // Add on a category's accounts opens the form
        StandInServer.waitUntil { texts(categories.list()).contains("Web Accounts") }
        categories.list().getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        area.supportFragmentManager.fragments.filterIsInstance<TelnoVanFragment>().single().requireView().findViewById<View>(R.id.addButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() with a cast asserts that the form is the only fragment left in the activity's
        // manager.
        val form = area.supportFragmentManager.fragments.single() as app.formvalidation.PersonalAccountsAddFragment
        // an account saved without tags is listed with the others
        component.generalSettingsPreferenceProvider.get().enforcePersonalPasswordPolicy = false
        // The form's fields appear in the container only after loading, so the test waits for the
        // field whose hint is "Account Name *".
        StandInServer.waitUntil { edits(form.binding.container).any { it.hint == "Account Name *" } }
        edits(form.binding.container).first { it.hint == "Account Name *" }.setText("Shop")
        // The password field is matched by its id or by its hint.
        edits(form.binding.container).first { it.id == R.id.passwordField || it.hint == "Password *" }.setText("Sh0p!Password-1")
        form.binding.doneBtn.performClick()
        // The save is awaited through the view model's state, not through the UI.
        StandInServer.waitUntil { form.viewModel.saveState.value == com.calvodex.pam360.util.NetworkState.SUCCESS }
        val accounts = area.supportFragmentManager.fragments.filterIsInstance<TelnoVanFragment>().single()
        // The accounts fragment may not have a view again yet, hence the null check. The list must
        // then hold both the existing "Mail" and the new "Shop".
        StandInServer.waitUntil { accounts.view != null && texts(accounts.list()).containsAll(listOf("Mail", "Shop")) }
    }

    @Test
    fun aCategoryOpensItsAccountsAndAnAccountItsDetails() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        val (area, accounts) = webAccounts()
        StandInServer.waitUntil { texts(accounts.list()).containsAll(listOf("Mail", "Bank")) }
        accounts.list().getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Details open as a child fragment of the accounts list under this tag. The !! fails the
        // test at once if it is missing.
        val details = accounts.childFragmentManager.findFragmentByTag("personal_account_details")!!
        // Accepts the host with or without its scheme.
        StandInServer.waitUntil { texts(details.requireView()).contains("mail.example.com") || texts(details.requireView()).contains("https://mail.example.com") }
        assertTrue(texts(details.requireView()).contains("ada"))

        // Edit: the details open the account in the form, whose save reaches the server and reloads the list.
        component.generalSettingsPreferenceProvider.get().enforcePersonalPasswordPolicy = false
        details.requireView().findViewById<View>(R.id.editButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val form = area.supportFragmentManager.fragments.filterIsInstance<app.formvalidation.PersonalAccountsAddFragment>().single()
        // Waits until the form is filled with the account's current value "ada" before that field
        // is edited.
        StandInServer.waitUntil { edits(form.binding.container).any { it.text.toString() == "ada" } }
        edits(form.binding.container).first { it.text.toString() == "ada" }.setText("ada.lovelace")
        form.binding.doneBtn.performClick()
        StandInServer.waitUntil { form.viewModel.saveState.value == com.calvodex.pam360.util.NetworkState.SUCCESS }
        val list = area.supportFragmentManager.fragments.filterIsInstance<TelnoVanFragment>().single()
        // The reloaded list's first item is checked in its raw JSON, which shows that the edit
        // went through the server.
        StandInServer.waitUntil { list.viewModel.accountListPagingState.value?.pagedList?.value?.firstOrNull()?.raw?.contains("ada.lovelace") == true }
    }

    /**
     * Same walk as texts, but it keeps the EditText views themselves so they can be matched by
     * hint, id or text and then set.
     */
    private fun edits(view: View): List<android.widget.EditText> = when (view) {
        is android.widget.EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { edits(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun anAccountsTotpIsRevealedAsTheCurrentCodeAndMaskedAgain() {
        // Before the server starts, the first account of the first category of user "1" is marked
        // as having a TOTP with this secret and algorithm.
        StandInServer.signedIn(component, StandInServer.start { data ->
            data.getAsJsonObject("personal").getAsJsonObject("1").getAsJsonArray("categories")[0].asJsonObject.getAsJsonArray("accounts")[0].asJsonObject.apply {
                addProperty("IS_TOTP_CONFIGURED", true); addProperty("TOTP_SECRET", "GEZDGNBVGY3TQOJQ"); addProperty("TOTP_ALGORITHM", "SHA1")
            }
        }, "1")
        val (area, accounts) = webAccounts()
        StandInServer.waitUntil { texts(accounts.list()).contains("Mail") }
        accounts.list().getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val details = accounts.childFragmentManager.findFragmentByTag("personal_account_details")!!
        StandInServer.waitUntil { texts(details.requireView()).contains("TOTP") }
        // The TOTP row is taken to be the last row of the details container.
        val totp = details.requireView().findViewById<ViewGroup>(R.id.detailsContainer).let { rows -> rows.getChildAt(rows.childCount - 1) }
        val toggle = totp.findViewById<View>(R.id.passwordToggleButton)
        assertEquals(View.VISIBLE, toggle.visibility)
        // Before the toggle is pressed, the code shows only as asterisks.
        assertTrue(texts(totp).contains("********"))
        toggle.performClick()
        StandInServer.waitUntil(5) { texts(totp).contains(StandInServer.totpNow("GEZDGNBVGY3TQOJQ")) }
        toggle.performClick()
        // Masking again needs no wait: the check runs straight after the click.
        assertTrue(texts(totp).contains("********"))

        // TOTP removal: in the edited account's form the TOTP is removed, and the save clears it on the server.
        component.provideServerPreferencesProvider.get().buildNumber = "8100"
        component.generalSettingsPreferenceProvider.get().enforcePersonalPasswordPolicy = false
        details.requireView().findViewById<View>(R.id.editButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val form = area.supportFragmentManager.fragments.filterIsInstance<app.formvalidation.PersonalAccountsAddFragment>().single()
        // Waits for both the remove button and the filled form before removing the TOTP.
        StandInServer.waitUntil { form.binding.totpRemoveBtn.visibility == View.VISIBLE && edits(form.binding.container).any { it.text.toString() == "ada" } }
        form.binding.totpRemoveBtn.performClick()
        form.binding.doneBtn.performClick()
        StandInServer.waitUntil { form.viewModel.saveState.value == com.calvodex.pam360.util.NetworkState.SUCCESS }
        // optBoolean gives false both for a false value and for a missing key, so either outcome
        // passes.
        StandInServer.waitUntil { accounts.viewModel.accountListPagingState.value?.pagedList?.value?.firstOrNull()?.raw?.let { org.json.JSONObject(it).optBoolean("IS_TOTP_CONFIGURED") } == false }
    }

    @Test
    fun aCategorysMakeOfflineButtonDownloadsItsAccounts() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        // Set before the area opens, and the test then waits for the make-offline button to become
        // visible.
        component.organizationPreferencesProvider.get().isOfflineCacheEnabled = true
        val (_, accounts) = webAccounts()
        StandInServer.waitUntil { accounts.binding.makeOfflineBtn.visibility == View.VISIBLE }
        accounts.binding.makeOfflineBtn.performClick()
        StandInServer.waitUntil { accounts.binding.makeOfflineProgress.visibility == View.VISIBLE }
        // Runs the queued download by its unique name and expects it to succeed.
        assertEquals(androidx.work.ListenableWorker.Result.success(), StandInServer.runQueuedWork(component, "personal_accounts_download_1"))
        val offline = component.appDatabaseProvider.get().getOfflineDao()
        // Both accounts of the category are stored offline.
        assertEquals(2, kotlinx.coroutines.runBlocking { offline.getOfflineAccounts("1", "") }.size)
        assertEquals("Web Accounts", kotlinx.coroutines.runBlocking { offline.getDefaultAvailableCategory() }!!.name)
    }
}
