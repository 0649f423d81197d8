package com.calvodex.pam360.ui

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import di.HiltComponentHolder
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import pamserver.StandInServer
import ui.resource.ResourceListFragment

/** Home (B1) as the sign-in leaves the user there: the resource list from the server. */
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
}
