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

/** Home (B1) as the sign-in leaves the user there: the resource list from the server; its menu (B2, B3). */
@RunWith(PamTestRunner::class)
class HomeTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    @Test
    fun homeListsTheUsersResources() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = { (home.supportFragmentManager.findFragmentById(R.id.container) as ResourceListFragment).view!!.findViewById<RecyclerView>(R.id.resourceRecyclerView) }
        StandInServer.waitUntil { (list().adapter?.itemCount ?: 0) > 1 }
        assertTrue(list().adapter!!.itemCount > 1)
    }

    @Test
    fun theMenuListsWhatTheRoleAllowsAndOpensEachScreen() {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        component.provideServerPreferencesProvider.get().buildNumber = "8100"
        component.userRolePreferencesProvider.get().isAccessControlEnabled = true
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.binding.navMenu.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = home.supportFragmentManager.findFragmentByTag(NavigationBottomSheetFragment::class.java.simpleName) as NavigationBottomSheetFragment
        val menu = sheet.requireView().findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigationView).menu
        assertEquals(listOf("navEnterprise", "navResourceGroups", "navAdvancedSearch", "navPassAccRequest", "navPersonal", "navSettings", "about"),
            (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { home.resources.getResourceEntryName(it.itemId) })
        mapOf(
            R.id.navCerts to CertsFragment::class.java, R.id.navCsr to CsrFragment::class.java, R.id.navSshKeys to SshKeysFragment::class.java,
            R.id.navResourceGroups to ResourceGroupsFragment::class.java, R.id.navAdvancedSearch to AdvancedSearchFragment::class.java,
            R.id.navPassAccRequest to PasswordRequestTabsFragment::class.java, R.id.navSettings to SettingsFragment::class.java,
            R.id.navEnterprise to ResourceListFragment::class.java
        ).forEach { (item, screen) ->
            menu.performIdentifierAction(item, 0)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(screen, home.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass)
        }
        menu.performIdentifierAction(R.id.navPersonal, 0)
        assertEquals(PersonalActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
