/*
 * Exercises AdvancedSearchFragment, opened from MainActivity's advanced search, against
 * StandInServer. It covers free-text queries, the empty state, clearing, and the column sheet that
 * chooses which field is searched. page signs in, optionally lets a test edit the server's JSON
 * data before start, and finds the fragment among the container's child fragments. pickColumn
 * binds the sheet's rows by hand, and shownTexts lays the result list out, so row texts can be
 * read and clicked.
 */
package app.search

import android.content.Context
import android.os.Looper
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.filter.FilterBottomSheet
import com.calvodex.pam360.AppDelegate
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.MainActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import di.HiltComponentHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pamserver.StandInServer

/** The enterprise search and its search column, from home's search against the stand-in. */
@RunWith(PamTestRunner::class)
class EnterpriseSearchTest {
    private val app = ApplicationProvider.getApplicationContext<Context>() as AppDelegate
    private val component = (app.generatedComponent() as HiltComponentHolder).singletonComponent

    private fun page(change: (JsonObject) -> Unit = {}): AdvancedSearchFragment {
        // The change lambda edits the server's JSON data before it starts, which lets a test add
        // or remove search columns.
        StandInServer.signedIn(component, StandInServer.start(change), "1")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.showAdvancedSearch()
        shadowOf(Looper.getMainLooper()).idle()
        // The container holds a host fragment whose child fragment manager owns the search page.
        // single fails unless exactly one AdvancedSearchFragment is there.
        return home.supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager.fragments.filterIsInstance<AdvancedSearchFragment>().single()
    }

    /** Opens the column sheet and picks the column shown as [name]. */
    private fun AdvancedSearchFragment.pickColumn(name: String) {
        binding.showAdvanced.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = parentFragmentManager.findFragmentByTag("advance_search_filter_bottom_sheet_tag") as FilterBottomSheet
        val adapter = sheet.binding.advanceSearchFilterRecyclerView.adapter!!
        // The column list arrives asynchronously, so the adapter is polled until it has rows.
        StandInServer.waitUntil { adapter.itemCount > 0 }
        // Each row is created with view type 0 and bound by hand rather than taken from the
        // laid-out list, so every item exists whatever fits on screen. The unchecked cast lets
        // bindViewHolder accept the holder.
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(sheet.binding.advanceSearchFilterRecyclerView, 0)
                .also { (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(it, position) }.itemView as android.widget.TextView
        }
        // single fails the test if no row, or more than one row, shows this name.
        rows.single { it.text == name }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of the results that the page shows, laid out on a screen. */
    private fun AdvancedSearchFragment.shownTexts(): List<String> {
        val list = binding.advanceSearchRecyclerView
        // A hidden list counts as no results, so an empty state reads as an empty list.
        if (!list.isShown) return emptyList()
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create child views for
        // the rows that fit, and the walk below reads them.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Walks the view tree depth first and collects the text of every TextView. Other leaf
        // views add nothing.
        fun texts(view: android.view.View): List<String> = when (view) {
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            is android.widget.TextView -> listOf(view.text.toString())
            else -> emptyList()
        }
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    private fun AdvancedSearchFragment.search(query: String) {
        binding.searchField.setText(query)
        // IME_ACTION_SEARCH submits the query the way the keyboard's search key would.
        binding.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun aQueryShowsTheMatchingResourcesNothingFoundSaysSoAndClearEmptiesTheResults() {
        val page = page()
        page.search("nothing-like-this")
        StandInServer.waitUntil { page.binding.empty.root.isShown }
        assertEquals(app.getString(R.string.no_search_found), page.binding.empty.emptyText.text.toString())
        // a search after an empty one reaches the server and shows its rows
        page.search("web")
        // The page must show the row web-01 and also the count prompt formatted for one result.
        StandInServer.waitUntil { page.shownTexts().containsAll(listOf("web-01", app.resources.getQuantityString(R.plurals.resource_fragment_all_resources_shown_prompt, 1, 1))) }
        assertEquals(false, page.binding.empty.root.isShown)
        // and an empty search after one with results says so too
        page.search("zzz-nothing")
        StandInServer.waitUntil { page.binding.empty.root.isShown }
        // Clear must empty both the field and the shown results; both are checked below.
        page.binding.searchMenuClear.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", page.binding.searchField.text.toString())
        assertEquals(emptyList<String>(), page.shownTexts())
    }

    @Test
    fun aPickedColumnNamesTheHintAndFallsBackOffline() {
        // Adds an OS Type column to the server's searchColumns next to the existing ones, which
        // include DNS Name.
        val page = page { data ->
            data.getAsJsonObject("server").getAsJsonArray("searchColumns")
                .add(JsonParser.parseString("""{"COLUMNNAME":"OSTYPE","DISPLAYNAME":"OS Type"}"""))
        }
        page.pickColumn("DNS Name")
        assertEquals("Search by DNS Name", page.binding.searchField.hint.toString())
        page.pickColumn("OS Type")
        assertEquals("Search by OS Type", page.binding.searchField.hint.toString())

        // Switching offline mode on should reset the hint to Resource Name and raise a toast
        // naming the dropped column.
        component.settingsPreferencesProvider.get().offlineMode = true
        StandInServer.waitUntil { page.binding.searchField.hint.toString() == "Search by Resource Name" }
        assertEquals(true, ShadowToast.getTextOfLatestToast().contains("OS Type"))
    }

    @Test
    fun aServerWithoutColumnsShowsTheSheetsEmptyState() {
        // Removing searchColumns entirely leaves the sheet nothing to list, so it must show its
        // empty message.
        val page = page { data -> data.getAsJsonObject("server").remove("searchColumns") }
        page.binding.showAdvanced.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = page.parentFragmentManager.findFragmentByTag("advance_search_filter_bottom_sheet_tag") as FilterBottomSheet
        StandInServer.waitUntil { sheet.binding.explorerEmptyState.root.visibility == android.view.View.VISIBLE }
        assertEquals(app.getString(R.string.no_data_available), sheet.binding.explorerEmptyState.emptyMessage.text.toString())
    }
}
