/*
 * Drives the home screen's settings page and the organisation switcher under Robolectric, checking
 * what each row stores, starts or shows. Each settings test begins with open, which signs in
 * against a freshly started StandInServer, builds MainActivity, asks it for settings and returns
 * the fragment found in the container. The helpers pick and confirm then act on the picker sheets
 * and alert dialogs that rows open, idling the main looper so posted work runs before any
 * assertion. Preferences, database and managers come from the app's singleton Hilt component, so
 * assertions read the same stores the screen writes. Work that finishes off the main thread is
 * awaited with StandInServer.waitUntil rather than a looper idle.
 */
package app.login.bindings

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.test.core.app.ApplicationProvider
import app.analytics.AnalyticsTracker
import app.auth.SecondaryAuthMode
import app.util.AppServices
import com.zoho.authentication.activities.AuthenticationActivity
import app.spinner.SpinnerBottomSheetFragment
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.data.db.ResourceMapper
import com.calvodex.pam360.data.db.OfflineResourceDetail
import com.calvodex.pam360.util.ResourceType
import com.calvodex.pam360.feature.settings.SettingsActivity
import com.calvodex.pam360.ui.MainActivity
import com.calvodex.pam360.ui.login.LoginActivity
import com.calvodex.pam360.util.ClipboardTimeout
import com.calvodex.pam360.util.KeepAlivePeriod
import com.calvodex.pam360.util.SkipPassphrasePeriod
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import app.util2.getDisplayName
import di.HiltComponentHolder
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.data.db.OrgDetail
import com.calvodex.pam360.feature.organization.OrganizationActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pamserver.StandInServer

/** The settings screen as the menu opens it in home. */
@RunWith(PamTestRunner::class)
class SettingsTest {
    /**
     * The application context is cast to AppDelegate so its generated Hilt component can be
     * reached; the runner must create that class or this cast throws when the test class is
     * constructed.
     */
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    /**
     * singletonComponent hands out the same provider instances the app injects, so values set here
     * are the ones the screens see.
     */
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent
    /**
     * A getter rather than a stored value, so each read asks the provider again instead of holding
     * whatever it returned at construction time.
     */
    private val settings get() = component.settingsPreferencesProvider.get()
    /**
     * Assigned only by open; a test that never calls open must not read it, or lateinit throws.
     */
    private lateinit var home: MainActivity

    /**
     * The sign-in must be in place before MainActivity is built. The idle after showSettings runs
     * the posted fragment transaction; without it findFragmentById returns null and the cast
     * fails.
     */
    private fun open(): SettingsFragment {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.showSettings()
        shadowOf(Looper.getMainLooper()).idle()
        return home.supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
    }

    /**
     * requireView throws if the fragment's view does not exist yet, so this only works after open
     * has idled the looper.
     */
    private fun SettingsFragment.row(id: Int): View = requireView().findViewById(id)

    /** Picks [text] in the row's picker; [idle] false leaves what the choice posts unrun. */
    private fun SettingsFragment.pick(row: Int, text: String, idle: Boolean = true) {
        row(row).performClick()
        // Idling commits the sheet's add transaction so it shows up in childFragmentManager on the
        // next line.
        shadowOf(Looper.getMainLooper()).idle()
        // last() takes the newest sheet in case an earlier pick left another one attached.
        val picker = childFragmentManager.fragments.filterIsInstance<SpinnerBottomSheetFragment>().last()
        // The index is looked up in the sheet's own argument list, so callers pick by shown text;
        // text that is not listed gives indexOf -1, which is passed on unchanged.
        picker.onSpinnerItemClick(picker.requireArguments().getStringArray(SpinnerBottomSheetFragment.ARG_SPINNER_LIST)!!.indexOf(text))
        if (idle) shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Precondition: the most recent dialog must be an AlertDialog, or the cast throws; the
     * positive button is clicked and the looper idled so its posted work runs.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePickersStoreTheChoiceAndTheUiModeAppliesAtOnce() {
        val screen = open()
        screen.pick(R.id.keepAlive, home.getString(R.string.keep_alive_never))
        assertEquals(KeepAlivePeriod.NEVER, settings.keepAliveTime)
        // Choosing never for keep-alive leaves the sync interval row disabled.
        assertFalse(screen.row(R.id.syncInterval).isEnabled)
        screen.pick(R.id.skipPassphrase, home.getString(SkipPassphrasePeriod.entries.last().getDisplayName()))
        assertEquals(SkipPassphrasePeriod.entries.last(), settings.skipPassphraseTime)
        screen.pick(R.id.clearClipboard, home.getString(ClipboardTimeout.entries[1].getDisplayName()))
        // The clipboard timeout is stored as a position, so picking entries[1] must store 1.
        assertEquals(1, settings.clearClipboardSelectedPosition)
        // The screens' recreation that the new mode posts is left unrun: activities of earlier tests may still be listed.
        screen.pick(R.id.uiMode, home.getString(R.string.ui_mode_night), idle = false)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // onResume is called by hand to refresh the subtitles, because the recreation that would
        // normally do so was left unrun.
        screen.onResume()
        assertEquals(home.getString(R.string.ui_mode_night), screen.row(R.id.uiMode).findViewById<android.widget.TextView>(R.id.subtitle2).text)
        // The default night mode is process-wide static state, so it is set back here to keep
        // later tests unaffected.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun choosingAQuickUnlockEnrolsItThroughTheSdk() {
        // The secondary auth manager is shared across tests: its enrolments are cleared and its
        // next authentication is set to succeed.
        AppServices.secondaryAuthManager().apply { enrolledModes.clear(); nextAnswer = true }
        val screen = open()
        // A passphrase is stored after sign-in and before the pick, so enrolment has one to keep.
        component.passphrasePreferencesProvider.get().passphrase = "kept by the key"
        screen.pick(R.id.swiftLoginSecondary, home.getString(R.string.swift_login_pin))
        // The pick starts AuthenticationActivity for a result; the request is taken from the home
        // shadow's queue.
        val asked = shadowOf(home).nextStartedActivityForResult
        assertEquals(AuthenticationActivity::class.java.name, asked.intent.component!!.className)
        val sdk = Robolectric.buildActivity(AuthenticationActivity::class.java, asked.intent).setup().get()
        // The SDK activity is built from the same intent and its result code and data are handed
        // back to home, in place of the system delivering them.
        shadowOf(home).receiveResult(asked.intent, shadowOf(sdk).resultCode, shadowOf(sdk).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        // A successful enrolment records PIN under the key "pam_swift_key" and turns swift login
        // on.
        assertEquals(SecondaryAuthMode.PIN_CODE, AppServices.secondaryAuthManager().enrolledModes["pam_swift_key"])
        assertTrue(component.loginPreferencesProvider.get().isSwiftLoginEnable)
    }

    @Test
    fun aRefusedQuickUnlockLeavesTheRowAtTheModeInForce() {
        // nextAnswer false makes the SDK refuse the enrolment.
        AppServices.secondaryAuthManager().apply { enrolledModes.clear(); nextAnswer = false }
        val screen = open()
        // The subtitle is read before the pick so the refusal can be compared with what was shown;
        // it must come back unchanged and nothing may be enrolled.
        val shown = screen.row(R.id.swiftLoginSecondary).findViewById<android.widget.TextView>(R.id.subtitle2).text.toString()
        screen.pick(R.id.swiftLoginSecondary, home.getString(R.string.swift_login_pin))
        val asked = shadowOf(home).nextStartedActivityForResult
        val sdk = Robolectric.buildActivity(AuthenticationActivity::class.java, asked.intent).setup().get()
        shadowOf(home).receiveResult(asked.intent, shadowOf(sdk).resultCode, shadowOf(sdk).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shown, screen.row(R.id.swiftLoginSecondary).findViewById<android.widget.TextView>(R.id.subtitle2).text.toString())
        assertEquals(null, AppServices.secondaryAuthManager().enrolledModes["pam_swift_key"])
    }

    @Test
    fun theConsentSwitchesShowTheStoredChoiceAndSetTheAnalyticsConsent() {
        // Stored before open so the switches bind from these values.
        settings.isSendCrashReport = true
        settings.isShareStatistics = false
        val screen = open()
        val crash = screen.row(R.id.crashReport).findViewById<android.widget.CompoundButton>(R.id.switchButton)
        val usage = screen.row(R.id.shareStatistics).findViewById<android.widget.CompoundButton>(R.id.switchButton)
        assertTrue(crash.isChecked)
        assertFalse(usage.isChecked)
        // Usage on with crash already on gives usage and crash consent; turning crash off next
        // leaves usage only.
        usage.performClick()
        assertEquals("USAGE_AND_CRASH_TRACKING_WITHOUT_PII", AnalyticsTracker.consent)
        crash.performClick()
        assertEquals("ONLY_USAGE_TRACKING_WITHOUT_PII", AnalyticsTracker.consent)
    }

    @Test
    fun theLogoutRowAsksAndThenSignsOutToTheSignInScreenAndDropsTheShortcut() {
        val screen = open()
        // Access control offers the access-request shortcut, and logout removes it.
        component.userRolePreferencesProvider.get().isAccessControlEnabled = true
        shadowOf(Looper.getMainLooper()).idle()
        // A lambda so each call reads the shortcuts again.
        val shortcuts = { androidx.core.content.pm.ShortcutManagerCompat.getDynamicShortcuts(app).map { it.id } }
        assertEquals(listOf("accessRequest"), shortcuts())
        repeat(2) { screen.onResume() } // the screen came back twice before the user signs out
        screen.row(R.id.logout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        confirm()
        // Sign-out finishes off the main thread, so the test polls until LoginActivity has been
        // started.
        StandInServer.waitUntil { shadowOf(home).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        shadowOf(Looper.getMainLooper()).idle()
        // Any further started activity would mean the extra resumes produced a second sign-in
        // screen.
        assertEquals(null, shadowOf(home).nextStartedActivity) // one sign-in screen
        assertFalse(component.loginPreferencesProvider.get().isLoggedIn)
        assertTrue(home.isFinishing)
        assertEquals(emptyList<String>(), shortcuts())
    }

    @Test
    fun clearingTheOfflineCacheAsksAndThenEmptiesIt() = runBlocking {
        val offline = component.appDatabaseProvider.get().getOfflineDao()
        val screen = open()
        // One resource with a ResourceMapper row is inserted so there is cached data to clear; the
        // other lists are empty.
        offline.addOfflineResource(listOf(OfflineResourceDetail("100", "web-01", "", ResourceType.LINUX, "", "", "", "", "", "admin")),
            emptyList(), emptyList(), emptyList(), emptyList(), listOf(ResourceMapper("1", "ALLMYPASSWORD", "100")), emptyList())
        screen.row(R.id.clearCache).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        confirm()
        // Clearing runs off the main thread; waitUntil takes a plain lambda, so the suspend count
        // call is wrapped in runBlocking and polled until it reaches 0.
        StandInServer.waitUntil { runBlocking { offline.getAllMySavedAccountsCount("1") } == 0 }
    }

    @Test
    fun theScreenshotSwitchReachesTheNextScreens() {
        val screen = open()
        // The switch is flipped relative to the current value, so the test holds whatever the
        // default is.
        val allowed = settings.isScreenshotsAllowed
        screen.row(R.id.screenshot).findViewById<View>(R.id.switchButton).performClick()
        assertEquals(!allowed, settings.isScreenshotsAllowed)
        // The switch's event reaches the analytics
        assertEquals(if (allowed) "DISABLED" else "ENABLED", AnalyticsTracker.events.last { it.second == "Screenshot" }.first)
        val next = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // A screen built after the toggle sets FLAG_SECURE only when screenshots are now
        // disallowed: allowed true before, FLAG_SECURE set, expression true.
        assertEquals(allowed, next.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }

    @Test
    fun theRowsOpenTheirScreens() {
        val screen = open()
        // nextStartedActivity removes what it returns, so each row's check sees only the activity
        // that row started.
        mapOf(R.id.licences to OssLicensesMenuActivity::class.java.name, R.id.termsConditions to SettingsActivity::class.java.name).forEach { (row, screenName) ->
            screen.row(row).performClick()
            assertEquals(screenName, shadowOf(home).nextStartedActivity.component!!.className)
        }
        // Privacy opens the privacy page; About shows the about sheet
        screen.row(R.id.privacySupport).performClick()
        val privacy = shadowOf(home).nextStartedActivity
        // The privacy row sends "privacy_policy" under "passphrase_intent_key"; a SettingsActivity
        // built from that intent must hold exactly one WebFragment.
        assertEquals("privacy_policy", privacy.getStringExtra("passphrase_intent_key"))
        val page = Robolectric.buildActivity(SettingsActivity::class.java, privacy).setup().get()
        assertTrue(page.supportFragmentManager.fragments.single() is app.web.WebFragment)
        screen.row(R.id.aboutProduct).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The about sheet is added to the settings fragment's parent manager, not its child
        // manager.
        assertTrue(screen.parentFragmentManager.findFragmentByTag("about_bottom_sheet_tag")!!.isVisible)
        // Rating opens the app's store page
        screen.row(R.id.rateApp).performClick()
        // The store URI is built from the app's own package name.
        assertEquals("market://details?id=${app.packageName}", shadowOf(home).nextStartedActivity.data.toString())
    }

    @Test
    fun backOnTheOrganisationsClosesTheSearchThenLeaves() {
        // Built directly, without open or sign-in.
        val switcher = Robolectric.buildActivity(OrganizationActivity::class.java).setup().get()
        // Turning search on shows its container; the first back only hides it and keeps the
        // screen, the second finishes it.
        switcher.viewModel.searchEnabled.value = true
        assertTrue(switcher.binding.orgSearchContainer.isShown)
        switcher.onBackPressedDispatcher.onBackPressed()
        assertFalse(switcher.binding.orgSearchContainer.isShown)
        assertFalse(switcher.isFinishing)
        switcher.onBackPressedDispatcher.onBackPressed()
        assertTrue(switcher.isFinishing)
    }

    @Test
    fun switchingTheOrganisationFetchesItsSettingsAndRestartsHome() = runBlocking {
        // The server's data hook adds a second organisation, "Finance", beside the existing one.
        StandInServer.signedIn(component, StandInServer.start { data ->
            data.getAsJsonArray("organizations").add(com.google.gson.JsonParser.parseString("""{"id": "2", "name": "Finance", "urlName": "finance", "offlineDisabled": false}"""))
        }, "1")
        component.provideServerPreferencesProvider.get().buildNumber = "8100"
        // Default is the organisation in force before the switch.
        component.organizationPreferencesProvider.get().apply { orgName = "Default"; orgUrlName = "default"; orgId = "1" }
        // Both organisations are put in the database, so the list should reach two rows.
        component.appDatabaseProvider.get().orgDetailDao().insertOrgDetails(listOf(OrgDetail("1", false, true, "Default", "default"), OrgDetail("2", false, false, "Finance", "finance")))
        val switcher = Robolectric.buildActivity(OrganizationActivity::class.java).setup().get()
        val list = switcher.binding.orgRecyclerView
        // The list fills off the main thread, so the test waits for two items.
        StandInServer.waitUntil { list.adapter!!.itemCount == 2 }
        // The unchecked cast lets createViewHolder and bindViewHolder take a plain ViewHolder.
        @Suppress("UNCHECKED_CAST") val rows = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Position 1 is the Finance row; it is bound and its item view clicked.
        rows.createViewHolder(list, rows.getItemViewType(1)).also { rows.bindViewHolder(it, 1) }.itemView.performClick()
        // Switching fetches the new organisation's settings and restarts MainActivity, after which
        // the stored URL name is "finance" and the switcher finishes.
        StandInServer.waitUntil { shadowOf(switcher).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertEquals("finance", component.organizationPreferencesProvider.get().orgUrlName)
        assertTrue(switcher.isFinishing)
    }
}
