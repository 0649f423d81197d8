/*
 * Drives the access-request screen from home's menu against a local server whose data gets one
 * more pending request. The test approves one request, rejects the other and checks both tabs'
 * lists. Row bindings are made by hand from the open tab's adapter so that their buttons can be
 * clicked, and results come back through StandInServer.waitUntil. Once both tab pages exist, a
 * second approval that the server refuses must produce exactly one toast.
 */
package passwordrequest.ui

import android.content.Context
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.MainActivity
import com.google.gson.JsonParser
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pamserver.StandInServer

/** The access requests from home's menu, and an approval and a rejection, against the stand-in. */
@RunWith(PamTestRunner::class)
class RequestsScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    @Test
    fun theOpenRequestsAreListedAnApprovedOneMovesToCheckInAndARejectedOneLeaves() {
        StandInServer.signedIn(component, StandInServer.start { data ->
            // the example data holds bob's request for deploy
            data.getAsJsonArray("accessRequests").add(
                JsonParser.parseString("""{"id":"501","passwordId":"10000","requesterId":"3","reason":"patching","time":"1760000000000","status":"Pending Request"}"""))
        }, "1")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.navigateTo(R.id.navPassAccRequest)
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = home.supportFragmentManager.findFragmentById(R.id.container)!!
        // The open-requests page may sit in the tab fragment's child manager or in the activity's,
        // so both are searched and the first match is taken.
        val open = (tabs.childFragmentManager.fragments + home.supportFragmentManager.fragments).filterIsInstance<PasswordRequestsFragment>().first()
        val adapter = open.requireView().findViewById<RecyclerView>(R.id.requestsRecyclerView).adapter!!
        // Rows are read from the adapter's current list as pairs of account name and raw status,
        // so the checks do not depend on layout.
        fun rows() = open.requestsAdapter.currentList.map { it.accountName to it.statusInfo.raw }
        // Once loaded, the list holds two open requests.
        StandInServer.waitUntil { rows().size == 2 }
        val list = open.requireView().findViewById<RecyclerView>(R.id.requestsRecyclerView)
        // Creates a holder of view type 0 and binds it at position, giving a row binding whose
        // buttons work even when the row is not on screen.
        fun row(position: Int) = open.requestsAdapter.createViewHolder(list, 0).also { open.requestsAdapter.bindViewHolder(it, position) }.binding

        // The check-in list comes from the view model's full request list through
        // processUserActions, not from the second tab's adapter.
        fun checkIn() = open.viewModel.allPR.value.orEmpty().processUserActions().map { it.accountName to it.statusInfo.raw }
        // The deploy row is found by account name, not by position.
        val deploy = row(open.requestsAdapter.currentList.indexOfFirst { it.accountName == "deploy" })
        deploy.approveButton.performClick()
        // Approving moves deploy out of the open list and into check-in as Approved, and root
        // stays pending.
        StandInServer.waitUntil { rows() == listOf("root" to "Pending Request") && checkIn() == listOf("deploy" to "Approved") }
        // Position 0 is now root, the only open row; rejecting it empties the open list and leaves
        // check-in unchanged.
        row(0).rejectButton.performClick()
        StandInServer.waitUntil { rows().isEmpty() && checkIn() == listOf("deploy" to "Approved") }
        // With no open rows, the list's adapter still reports one item.
        assertEquals(1, adapter.itemCount)

        // with both pages made (the Check-in page seen once), an approve the server refuses is told once
        val pager = tabs.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager)
        // Moving to page 1 and back creates the Check-in page, so two PasswordRequestsFragment
        // instances exist afterwards.
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        pager.currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        // The deploy binding from before is clicked again. Deploy is already approved, so the
        // server refuses and a toast follows.
        deploy.approveButton.performClick()
        StandInServer.waitUntil { org.robolectric.shadows.ShadowToast.shownToastCount() > 0 }
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one request page exists per tab, two in all.
        assertEquals(2, tabs.childFragmentManager.fragments.filterIsInstance<PasswordRequestsFragment>().size)
        assertEquals(listOf("The request is not pending."), shadowOf(app).shownToasts.map { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() })
    }
}
