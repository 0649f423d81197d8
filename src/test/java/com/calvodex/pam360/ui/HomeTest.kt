/*
 * Drives MainActivity, and the screens it opens, against StandInServer after signing user "1" in
 * through the Hilt component. Lists are read in two ways: rowTexts binds every adapter position
 * into a fresh view holder, and shownTexts lays the RecyclerView out and reads only the rows it
 * attaches. Loading that finishes off the main thread is awaited with StandInServer.waitUntil, and
 * work that clicks post to the main looper is run by idling it. Activities that home starts are
 * taken from its shadow and built with Robolectric to carry the flow on, and WorkManager jobs run
 * through StandInServer.runQueuedWork.
 */
package com.calvodex.pam360.ui

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import di.HiltComponentHolder
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.spinner.SpinnerBottomSheetFragment
import com.calvodex.pam360.ui.resourceGroups.ResourceGroupsActivity
import org.robolectric.Shadows.shadowOf
import app.navigation2.NavigationBottomSheetFragment
import app.certs.CertsFragment
import app.csr.CsrFragment
import app.ui.lambda.SshKeysFragment
import app.resourcegroups.ResourceGroupsFragment
import app.advancedsearch.AdvancedSearchFragment
import passwordrequest.ui.PasswordRequestTabsFragment
import app.login.bindings.SettingsFragment
import com.calvodex.pam360.ui.personal.PersonalActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import pamserver.StandInServer
import ui.resource.ResourceListFragment

/** Home as the sign-in leaves the user there: the resource list from the server, its filters; its menu and a shortcut's destination; the resource groups and a group's resources. */
@RunWith(PamTestRunner::class)
class HomeTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    /**
     * For each position, creates a view holder of that position's view type and binds it, then
     * collects the texts of its view. It does not depend on layout, so it also sees rows off
     * screen. The list must already have an adapter.
     */
    private fun rowTexts(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount).flatMap { position ->
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        texts(adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView)
    }

    /** The texts of the rows that the list shows, laid out on a screen. */
    private fun shownTexts(list: RecyclerView): List<String> {
        // Measuring at a fixed exact size and then laying out makes the RecyclerView attach the
        // rows that fit. Only those children are read, so footer checks use this helper and not
        // rowTexts.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    /** Picks the filter titled [title] from the resource list's filter button. */
    private fun pickFilter(resources: ResourceListFragment, title: Int) {
        // The filter picker opens from this button; idling the looper lets it add the sheet tagged
        // resource_filters.
        resources.requireView().findViewById<View>(R.id.makeOfflineBtnContainerButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = resources.childFragmentManager.findFragmentByTag("resource_filters") as SpinnerBottomSheetFragment
        // Clicks the index of the title's string in the list the sheet was given; a title not in
        // that list gives index -1.
        picker.onSpinnerItemClick(picker.requireArguments().getStringArray(SpinnerBottomSheetFragment.ARG_SPINNER_LIST)!!.indexOf(resources.getString(title)))
    }

    /**
     * Walks the tree depth first, in child order: a TextView (including subclasses such as Button)
     * gives its text, and any other leaf gives nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun homeListsTheUsersResourcesAndTheFavouritesFilterNarrowsThem() {
        // start launches the server, and signedIn stores a session for user "1" in the component's
        // preferences before home is built.
        StandInServer.signedIn(component, StandInServer.start(), "1")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val resources = home.supportFragmentManager.findFragmentById(R.id.container) as ResourceListFragment
        // A lambda, so each read finds the current RecyclerView in case the fragment's view has
        // been recreated.
        val list = { resources.requireView().findViewById<RecyclerView>(R.id.resourceRecyclerView) }
        StandInServer.waitUntil { rowTexts(list()).containsAll(listOf("dc-01", "web-01")) }
        // the list fits one page, and its footer counts it
        StandInServer.waitUntil { shownTexts(list()).contains(home.resources.getQuantityString(R.plurals.resource_fragment_all_resources_shown_prompt, 4, 4)) }
        pickFilter(resources, R.string.resource_filter_bottom_sheet_fragment_favouritepassword_title)
        // The favourites filter keeps web-01 and drops dc-01.
        StandInServer.waitUntil { rowTexts(list()).contains("web-01") && !rowTexts(list()).contains("dc-01") }
    }

    @Test
    fun aFilterAfterAnEmptyOneListsAgainTheButtonNamesItAndAPullAsksTheServerAgain() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val resources = home.supportFragmentManager.findFragmentById(R.id.container) as ResourceListFragment
        val list = { resources.requireView().findViewById<RecyclerView>(R.id.resourceRecyclerView) }
        // The filter button also shows the title of the current filter, as the asserts below
        // check.
        val button = resources.requireView().findViewById<TextView>(R.id.makeOfflineBtnContainerButton)
        StandInServer.waitUntil { rowTexts(list()).contains("web-01") }
        pickFilter(resources, R.string.resource_filter_bottom_sheet_fragment_recentlyaccessedpassword_title)
        // The recently accessed filter lists nothing for this user, so web-01 leaves the list.
        StandInServer.waitUntil { !rowTexts(list()).contains("web-01") }
        assertEquals(home.getString(R.string.resource_filter_bottom_sheet_fragment_recentlyaccessedpassword_title), button.text.toString())
        // Switching from the empty filter back to all passwords must list the rows again.
        pickFilter(resources, R.string.resource_filter_bottom_sheet_fragment_allmypassword_title)
        StandInServer.waitUntil { rowTexts(list()).contains("web-01") }
        assertEquals(home.getString(R.string.resource_filter_bottom_sheet_fragment_allmypassword_title), button.text.toString())
        // a pull asks the server again: a resource added meanwhile shows
        StandInServer.addResource("db-09")
        val swipe = resources.requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefresh)
        // Takes the SwipeRefreshLayout's listener from its private mListener field and calls it,
        // as a finished pull would.
        org.robolectric.util.ReflectionHelpers.getField<androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        StandInServer.waitUntil { rowTexts(list()).contains("db-09") }
        // and the footer counts the reloaded list
        StandInServer.waitUntil { shownTexts(list()).contains(home.resources.getQuantityString(R.plurals.resource_fragment_all_resources_shown_prompt, 5, 5)) }
    }

    @Test
    fun aFavouriteRemovedOnTheAccountsScreenLeavesTheFavouritesWhenTheUserComesBack() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val resources = home.get().supportFragmentManager.findFragmentById(R.id.container) as ResourceListFragment
        val list = { resources.requireView().findViewById<RecyclerView>(R.id.resourceRecyclerView) }
        StandInServer.waitUntil { rowTexts(list()).contains("web-01") }
        pickFilter(resources, R.string.resource_filter_bottom_sheet_fragment_favouritepassword_title)
        StandInServer.waitUntil { shownTexts(list()).contains("web-01") && !shownTexts(list()).contains("dc-01") }
        (0 until list().childCount).map { list().getChildAt(it) }.first { texts(it).contains("web-01") }.performClick()
        // Started for a result, so the accounts screen's result can be handed back below.
        val opened = shadowOf(home.get()).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(com.calvodex.pam360.ui.accounts.AccountsActivity::class.java, opened.intent).setup()
        val accounts = screen.get().supportFragmentManager.fragments.filterIsInstance<app.accounts.ui.AccountsFragment>().single()
        val rows = accounts.binding.accountsRecyclerView
        StandInServer.waitUntil { shownTexts(rows).contains("root") }
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains("root") }.findViewById<View>(R.id.favouriteStar).performClick()
        // Waits until the adapter's current list holds no favourite accounts.
        StandInServer.waitUntil { accounts.accountsAdapter.currentList!!.none { it.isFavourite } }
        // back: the accounts screen tells home of the change, and home lists its favourites again
        screen.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.get().isFinishing)
        // Hands the accounts screen's result code and data to home, as the system would on return.
        shadowOf(home.get()).receiveResult(opened.intent, shadowOf(screen.get()).resultCode, shadowOf(screen.get()).resultIntent)
        // With its only favourite removed, web-01 leaves the favourites list.
        StandInServer.waitUntil { !rowTexts(list()).contains("web-01") }
    }

    @Test
    fun makeOfflineIsOfferedOnlyWhereTheOrganisationAllowsOfflineUse() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        // The build number and the organisation's offline switch are written before home is built,
        // so the list screen reads them when it lays out.
        component.provideServerPreferencesProvider.get().buildNumber = "8100"
        component.organizationPreferencesProvider.get().isOfflineCacheEnabled = false
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val resources = home.supportFragmentManager.findFragmentById(R.id.container) as ResourceListFragment
        StandInServer.waitUntil { rowTexts(resources.requireView().findViewById(R.id.resourceRecyclerView)).contains("web-01") }
        // The make-offline button is hidden, while the filter button stays shown.
        assertTrue(!resources.requireView().findViewById<View>(R.id.makeOfflineBtn).isShown)
        assertTrue(resources.requireView().findViewById<View>(R.id.makeOfflineBtnContainerButton).isShown)
    }

    @Test
    fun theMakeOfflineButtonDownloadsTheShownListingInBatchesTheServerAccepts() = kotlinx.coroutines.runBlocking {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        // With POST_NOTIFICATIONS granted, the download's notices are posted and can be read
        // below.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val resources = home.supportFragmentManager.findFragmentById(R.id.container) as ResourceListFragment
        resources.requireView().findViewById<View>(R.id.makeOfflineBtn).performClick()
        // The stand-in hands out at most 100 rows a page, so the first, larger batch is refused and asked again smaller.
        assertEquals(androidx.work.ListenableWorker.Result.success(), StandInServer.runQueuedWork(component, "resource_download_ALLMYPASSWORD"))
        val offline = component.appDatabaseProvider.get().getOfflineDao()
        // All four listed resources were kept, despite the refused first batch.
        assertEquals(4, offline.getOfflineResourcesCountBasedonFilter("1", "ALLMYPASSWORD"))
        // The kept password reads back opened through SecureData's value.
        assertEquals("R00t!pass-web01", offline.getOfflinePassword("10000")!!.password.value)
        // and the finished notice follows
        val notices = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications
        // The last notice posted carries the finished title.
        assertEquals(app.getString(R.string.notification_manager_download_notification_finish_title), notices.last().extras.getString(android.app.Notification.EXTRA_TITLE))
    }

    @Test
    fun theResourceGroupsAreListedAndAGroupOpensItsResources() {
        // Adds group "12", owned by user "1", holding only resource "101", to the server's data
        // before sign-in.
        StandInServer.signedIn(component, StandInServer.start { data ->
            data.getAsJsonArray("resourceGroups").add(com.google.gson.JsonParser.parseString("""{"id": "12", "name": "Windows hosts", "ownerId": "1", "resourceIds": ["101"]}"""))
        }, "1")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.navigateTo(R.id.navResourceGroups)
        shadowOf(Looper.getMainLooper()).idle()
        val groups = home.supportFragmentManager.findFragmentById(R.id.container)!!
        val list = groups.requireView().findViewById<RecyclerView>(R.id.resourceGroupsRecyclerView)
        StandInServer.waitUntil { rowTexts(list).contains("Linux servers") }
        // Laid out so the group rows exist as children and can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The click on the first group starts ResourceGroupsActivity, which is built from that
        // intent below.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(ResourceGroupsActivity::class.java.name, next.component!!.className)
        val groupScreen = Robolectric.buildActivity(ResourceGroupsActivity::class.java, next).setup()
        val group = groupScreen.get()
        val groupList = group.supportFragmentManager.fragments.single().requireView().findViewById<RecyclerView>(R.id.resourceRecyclerView)
        // The first group lists web-01 and not dc-01.
        StandInServer.waitUntil { rowTexts(groupList).contains("web-01") && !rowTexts(groupList).contains("dc-01") }
        // a tap on the group's resource opens its accounts, as on home
        groupList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        groupList.layout(0, 0, 1080, 1920)
        groupList.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The started intent carries the tapped resource's name as EXTRA_RESOURCE_NAME.
        assertEquals("web-01", shadowOf(group).nextStartedActivity.getStringExtra(com.calvodex.pam360.ui.accounts.AccountsActivity.EXTRA_RESOURCE_NAME))
        // back, and another group lists its own resources, not the first one's
        groupScreen.pause().stop().destroy()
        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val second = Robolectric.buildActivity(ResourceGroupsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val secondList = second.supportFragmentManager.fragments.single().requireView().findViewById<RecyclerView>(R.id.resourceRecyclerView)
        // The second group's screen lists only its own resource, with nothing from the first
        // group.
        StandInServer.waitUntil { rowTexts(secondList).contains("dc-01") && !rowTexts(secondList).contains("web-01") }
    }

    @Test
    fun theMenuListsWhatTheRoleAllowsAndOpensEachScreen() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        // All three preferences are set before home is built, because the menu and its header read
        // them.
        component.provideServerPreferencesProvider.get().buildNumber = "8100"
        component.userRolePreferencesProvider.get().isAccessControlEnabled = true
        component.provideServerPreferencesProvider.get().isMSPSupported = false // as the sign-in stores it for this server
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.binding.navMenu.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = home.supportFragmentManager.findFragmentByTag(NavigationBottomSheetFragment::class.java.simpleName) as NavigationBottomSheetFragment
        val menu = sheet.requireView().findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigationView).menu
        // Maps the visible items to their resource entry names and compares them in menu order.
        assertEquals(listOf("navEnterprise", "navResourceGroups", "navAdvancedSearch", "navPassAccRequest", "navPersonal", "navSettings", "about"),
            (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { home.resources.getResourceEntryName(it.itemId) })
        // A non-MSP server's user sees no organisation in the header
        assertTrue(sheet.requireView().findViewById<View>(R.id.profileOrganisation).visibility == View.GONE)
        // Each menu id is paired with the fragment class it must put in the container.
        // navEnterprise comes last, so home ends back on the resource list.
        mapOf(
            R.id.navCerts to CertsFragment::class.java, R.id.navCsr to CsrFragment::class.java, R.id.navSshKeys to SshKeysFragment::class.java,
            R.id.navResourceGroups to ResourceGroupsFragment::class.java, R.id.navAdvancedSearch to AdvancedSearchFragment::class.java,
            R.id.navPassAccRequest to PasswordRequestTabsFragment::class.java, R.id.navSettings to SettingsFragment::class.java,
            R.id.navEnterprise to ResourceListFragment::class.java
        ).forEach { (item, screen) ->
            menu.performIdentifierAction(item, 0)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(screen, home.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass)
            // Checked after each pick, so every item must close the sheet.
            assertTrue(!sheet.isAdded) // The pick closes the sheet
        }
        // The personal item starts PersonalActivity instead of replacing the fragment.
        menu.performIdentifierAction(R.id.navPersonal, 0)
        assertEquals(PersonalActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun anOfflineRoundTripListsTheKeptRowsAndAResourcesAccountsComeFromTheDevice() = kotlinx.coroutines.runBlocking {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val resources = home.supportFragmentManager.findFragmentById(R.id.container) as ResourceListFragment
        val list = { resources.requireView().findViewById<RecyclerView>(R.id.resourceRecyclerView) }
        val settings = component.settingsPreferencesProvider.get()
        StandInServer.waitUntil { rowTexts(list()).contains("web-01") }
        // Offline mode reads only kept rows, so with nothing kept the list empties.
        settings.offlineMode = true // nothing kept yet
        StandInServer.waitUntil { !rowTexts(list()).contains("web-01") }
        settings.offlineMode = false
        StandInServer.waitUntil { rowTexts(list()).contains("web-01") }
        resources.requireView().findViewById<View>(R.id.makeOfflineBtn).performClick()
        // Runs the download so that resources are kept on the device before offline mode is turned
        // on again.
        StandInServer.runQueuedWork(component, "resource_download_ALLMYPASSWORD")
        settings.offlineMode = true
        StandInServer.waitUntil { rowTexts(list()).contains("web-01") }
        // the server is out of reach now: the accounts of a kept resource are read on the device
        StandInServer.endSessions()
        list().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list().layout(0, 0, 1080, 1920)
        (0 until list().childCount).map { list().getChildAt(it) }.first { texts(it).contains("dc-01") }.performClick()
        // The started intent opens the AccountsActivity for dc-01.
        val screen = Robolectric.buildActivity(com.calvodex.pam360.ui.accounts.AccountsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val accounts = screen.supportFragmentManager.fragments.filterIsInstance<app.accounts.ui.AccountsFragment>().single()
        val rows = accounts.binding.accountsRecyclerView
        StandInServer.waitUntil { shownTexts(rows).containsAll(listOf("Administrator", "backup")) }
        // A kept password shown offline is audited with its account and resource, for the upload
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains("backup") }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = accounts.childFragmentManager.findFragmentByTag("account_details") as app.listeners.AccountDetailsBottomSheet
        // Waits until the details sheet has laid out its action button.
        StandInServer.waitUntil { sheet.view?.findViewById<View>(R.id.actionButton)?.isShown == true }
        sheet.requireView().findViewById<View>(R.id.actionButton).performClick()
        // The kept password appears in the sheet once the action is clicked.
        StandInServer.waitUntil { texts(sheet.requireView()).contains("B4ckup!dc01") }
        val workManager = androidx.work.WorkManager.getInstance(app) as androidx.work.impl.WorkManagerImpl
        // The WorkManager database is read on a separate single-thread executor, not on the test
        // thread, and get() waits for the result.
        val queued = java.util.concurrent.Executors.newSingleThreadExecutor().submit<List<androidx.work.Data>> {
            // Collects the input data of every unfinished work spec.
            with(workManager.workDatabase.workSpecDao()) { getAllUnfinishedWork().mapNotNull { getWorkSpec(it)?.input } }
        }.get()
        // One queued audit must carry both the account name and the resource name.
        assertTrue(queued.any { it.getString("audit_account_name") == "backup" && it.getString("audit_resource_name") == "dc-01" })
    }

    @Test
    fun goingOnlineFromTheMenuSendsTheAuditsStoredOffline() = kotlinx.coroutines.runBlocking {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        component.settingsPreferencesProvider.get().offlineMode = true
        // One audit is stored offline before home starts, for the sync to upload.
        component.appDatabaseProvider.get().getOfflineDao().insertAudit(com.calvodex.pam360.data.db.OfflineAudit("admin", "Ada Admin", "1", "1", "PASSWORD", "PASSWORD_RETRIEVED", "offline look"))
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.binding.navMenu.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = home.supportFragmentManager.findFragmentByTag(NavigationBottomSheetFragment::class.java.simpleName) as NavigationBottomSheetFragment
        // The offline toggler lives in the navigation view's header, not among the menu items.
        sheet.requireView().findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigationView).getHeaderView(0).findViewById<View>(R.id.offlineModeToggler).performClick()
        // The toggle queues offline_audit_sync, which is run here and must succeed.
        assertEquals(androidx.work.ListenableWorker.Result.success(), StandInServer.runQueuedWork(component, "offline_audit_sync"))
        // The server received the audit with its reason.
        assertTrue(StandInServer.audits().any { it.get("REASON")?.asString == "offline look" })
        // Uploaded audits are deleted on the device.
        assertTrue(component.appDatabaseProvider.get().getOfflineDao().getAllAudits().isEmpty())
    }

    @Test
    fun anUpdateOnOfferIsPromptedAndRemindLaterIsRecorded() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        // The events list is emptied first, so the assertion below compares only this test's
        // entries.
        yj.l.a.events.clear()
        yj.l.a.pending = yj.f_2("u1", "1")
        // pending is reset in finally whether or not the asserts pass, because statics outlive a
        // test in the same JVM.
        try {
            val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val asked = shadowOf(home).nextStartedActivityForResult
            assertEquals(yj.UpdatePromptActivity::class.java.name, asked.intent.component!!.className)
            // A cancelled result with no data is expected to be recorded as REMIND_LATER_CLICKED
            // for "u1".
            shadowOf(home).receiveResult(asked.intent, android.app.Activity.RESULT_CANCELED, null)
            assertEquals(listOf("u1" to yj.k.REMIND_LATER_CLICKED), yj.l.a.events)
        } finally {
            yj.l.a.pending = null
        }
    }

    @Test
    fun aShortcutsDestinationOpensItsScreen() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        // The access_request destination must put PasswordRequestTabsFragment in the container.
        val intent = android.content.Intent(app, MainActivity::class.java).putExtra("shortcut_destination", "access_request")
        val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PasswordRequestTabsFragment::class.java, home.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass)
    }

    @Test
    fun comingBackAfterTheKeepAlivePeriodAsksToSignInAgain() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        component.passphrasePreferencesProvider.get().isPassphraseSet = true
        // Picks the first entry whose period is positive, so an absence can exceed it.
        component.settingsPreferencesProvider.get().keepAliveTime = com.calvodex.pam360.util.KeepAlivePeriod.entries.first { it.timeInMillis > 0 }
        // Home is reached from the sign-in screen, so it resumes after the app has come to the foreground.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().pause().resume()
        controller.pause().stop()
        // The app's own going to the background and coming back (the process lifecycle, which earlier tests' screens may hold up).
        val process = androidx.lifecycle.ProcessLifecycleOwner.get()
        // onPause records the time the app left; the next line backdates it.
        app.onPause(process)
        // Backdates the pause by ten days (10 × 24 × 3600 × 1000 = 864,000,000 ms), which the
        // asserts below require to exceed the chosen period.
        component.passphrasePreferencesProvider.get().pauseTime = android.os.SystemClock.elapsedRealtime() - 10 * 24 * 3600 * 1000L
        controller.start().resume()
        app.onResume(process)
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(com.calvodex.pam360.ui.login.LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("intent_re_authenticate", false))

        // after a return within the period, a later trip away past it locks again
        fun away(millis: Long): android.content.Intent? {
            controller.pause().stop()
            app.onPause(process)
            component.passphrasePreferencesProvider.get().pauseTime = android.os.SystemClock.elapsedRealtime() - millis
            controller.restart()
            // restart may already leave the activity started, so start is called only when it is
            // not.
            if (!controller.get().lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) controller.start()
            controller.resume()
            app.onResume(process)
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(controller.get()).nextStartedActivity
        }
        // One second away is within the period, so nothing is started.
        assertEquals(null, away(1000))
        // Ten days away asks for sign-in again, even after the short trip before it.
        assertTrue(away(10 * 24 * 3600 * 1000L)!!.getBooleanExtra("intent_re_authenticate", false))
    }

    @Test
    fun afterAnUpdateHomeShowsTheVersionsNewsAndItsActionOpensSettingsForSmartLoginAndKeepsTheRatingTiming() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        // A stored version older than the running one makes home show the version's news;
        // afterwards the stored version becomes "1.0".
        component.settingsPreferencesProvider.get().currAppVersionName = "0.9"
        // Set before home is built, and cleared right after, so later tests do not read it.
        remoteconfig.RemoteConfigManager.values["in_app_rating_millis"] = "86400000"
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        remoteconfig.RemoteConfigManager.values.clear()
        // The rating prompt's timing from remote config is kept for the rating SDK
        assertEquals("86400000", component.settingsPreferencesProvider.get().inAppRatingMillis)
        // The latest dialog shown is the news dialog.
        val news = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(news.isShowing)
        assertEquals("1.0", component.settingsPreferencesProvider.get().currAppVersionName)
        // The news dialog's negative button holds the action that opens settings.
        news.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SettingsFragment::class.java, home.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass)
    }
}
