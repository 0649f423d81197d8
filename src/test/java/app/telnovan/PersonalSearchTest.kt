/*
 * Exercises PersonalAccountsFragment, the second tab of AdvancedSearchFragment, against
 * StandInServer. A personal passphrase is already stored and marked as validated for the session,
 * so the page searches without asking for it. Queries run in the selected category. The
 * PersonalCategoriesFragmentB sheet switches that category. A result's star sets the favourite on
 * the server. Offline mode and an expired passphrase are each handled. Rows are read by laying the
 * RecyclerView out on a 1080 by 1920 screen and walking each row's TextViews.
 */
package app.telnovan

import android.content.Context
import android.os.Looper
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.ui.dispatch.PersonalCategoriesFragmentB
import app.advancedsearch.AdvancedSearchFragment
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.MainActivity
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pamserver.StandInServer

/** The personal search page with its category sheet and a result's favourite, from home's search against the stand-in. */
@RunWith(PamTestRunner::class)
class PersonalSearchTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    private fun page(): PersonalAccountsFragment {
        StandInServer.signedIn(component, StandInServer.start(), "1")
        component.personalPreferencesProvider.get().apply {
            personalPassphrase = "my personal passphrase"
            isPassphraseValidatedForThisSession = true
        }
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.showAdvancedSearch()
        shadowOf(Looper.getMainLooper()).idle()
        val search = home.supportFragmentManager.findFragmentById(R.id.container) as AdvancedSearchFragment
        // Tab index 1 selects the personal tab. Its fragment is then found among the search
        // fragment's children.
        search.binding.tabLayout.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        return search.childFragmentManager.fragments.filterIsInstance<PersonalAccountsFragment>().single()
    }

    /**
     * Reads sortField from each item in the adapter's current list. A null list counts as empty.
     */
    private fun PersonalAccountsFragment.names() = personalAccountsAdapter.currentList.orEmpty().map { it.sortField }

    private fun PersonalAccountsFragment.search(query: String) {
        // Waits until the view model has a selected category, since the query runs within that
        // category.
        StandInServer.waitUntil { viewModel.selectedCategory.value != null }
        binding.searchField.setText(query)
        binding.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** The rows that the page shows, laid out on a screen. */
    private fun PersonalAccountsFragment.shownRows(): List<android.view.View> {
        val list = binding.advanceSearchRecyclerView
        if (!list.isShown) return emptyList()
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Returns the row views rather than texts, so a test can click a row or a view inside it.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun texts(view: android.view.View): List<String> = when (view) {
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is android.widget.TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun aQueryShowsTheMatchingAccountsOfThePickedCategoryAndARowOpensItsDetails() {
        val page = page()
        page.search("nothing-like-this")
        StandInServer.waitUntil { page.binding.empty.root.isShown }
        assertEquals(app.getString(R.string.no_search_found), page.binding.empty.emptyText.text.toString())
        page.search("bank")
        StandInServer.waitUntil { page.shownRows().flatMap(::texts).contains("Bank") }
        // With no category picked by the test, Web Accounts is expected to be the selected one.
        assertEquals("Web Accounts", page.viewModel.selectedCategory.value!!.name)
        // The row opens the account's details
        page.shownRows().first { texts(it).contains("Bank") }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The details appear as a child fragment tagged personal_account_details.
        assertTrue(page.childFragmentManager.findFragmentByTag("personal_account_details") != null)
    }

    @Test
    fun theSheetMarksThePickedCategoryAndAnotherOneIsSearchedInstead() {
        val page = page()
        page.search("bank")
        StandInServer.waitUntil { page.names() == listOf("Bank") }
        page.binding.showAdvanced.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = page.childFragmentManager.findFragmentByTag("personal_advance_search_filter_bottom_sheet") as PersonalCategoriesFragmentB
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.advanceSearchFilterRecyclerView)
        // Exactly two categories are expected from StandInServer.
        StandInServer.waitUntil { sheet.filterAdapter.itemCount == 2 }
        val rows = (0..1).map { position ->
            sheet.filterAdapter.createViewHolder(list, 0).also { sheet.filterAdapter.bindViewHolder(it, position) }.itemView
        }
        // Only the first row, the selected category, is marked as selected.
        assertEquals(listOf(true, false), rows.map { it.isSelected })
        rows[1].performClick()
        // Picking Notes re-runs the search in that category. No account there matches, so the list
        // empties.
        StandInServer.waitUntil { page.viewModel.selectedCategory.value!!.name == "Notes" && page.names().isEmpty() }
    }

    @Test
    fun aFoundAccountIsMarkedAsFavouriteOnTheServer() {
        val page = page()
        page.search("bank")
        StandInServer.waitUntil { page.shownRows().flatMap(::texts).contains("Bank") }
        // The favourite toggle is the favouriteStar CheckBox inside the Bank row.
        page.shownRows().first { texts(it).contains("Bank") }.findViewById<android.widget.CheckBox>(R.id.favouriteStar).performClick()
        StandInServer.waitUntil { page.personalAccountsAdapter.currentList!!.single().isFavourite }
        // Searching again refetches the list, which shows that the favourite was kept by the
        // server and not only in the adapter.
        page.search("bank")
        StandInServer.waitUntil { page.personalAccountsAdapter.currentList?.singleOrNull()?.isFavourite == true }
    }

    @Test
    fun offlineAFavouriteIsRefusedAndAnExpiredPassphraseSendsTheUserToTheFirstTab() {
        val page = page()
        page.search("bank")
        StandInServer.waitUntil { page.names() == listOf("Bank") }
        component.settingsPreferencesProvider.get().offlineMode = true
        // updateFavourite is called directly with offline mode on, and it must answer with the
        // offline toast.
        page.updateFavourite(page.personalAccountsAdapter.currentList!!.single().id, true)
        assertEquals(app.getString(R.string.generic_message_unable_to_perform_the_action_in_offline_mode), ShadowToast.getTextOfLatestToast())

        component.personalPreferencesProvider.get().isPassphraseValidatedForThisSession = false
        // onResume is called by hand so the page re-checks the session flag that was just cleared.
        page.onResume()
        assertEquals(app.getString(R.string.personal_session_expired_prompt), ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idle()
        // The expired passphrase sends the pager back to item 0, the first tab.
        assertEquals(0, (page.parentFragment as AdvancedSearchFragment).binding.viewPager.currentItem)
    }
}
