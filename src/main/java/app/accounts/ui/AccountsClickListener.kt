/*
 * Handles taps on the accounts screen's back button, search view and options view. clickId picks
 * the action: 0 goes back, 1 logs a search event and turns on search mode, and anything else shows
 * the resource detail sheet.
 */
package app.accounts.ui

import app.analytics.AnalyticsTracker
import android.view.View
import com.calvodex.pam360.core.zennonix.Search
import sheets.ResourceDetailSheet

class AccountsClickListener(val fragment: AccountsFragment, val clickId: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.apply {
            when (clickId) {
                0 -> {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
                1 -> {
                    val search = Search.ACCOUNTS
                    val detail = HashMap<String, String>()
                    AnalyticsTracker.addEvent(
                        search.name,
                        "Search",
                        detail
                    )
                    // postValue applies the change later on the main thread, so the search UI
                    // changes when the isSearchMode observer runs.
                    getViewModel().isSearchMode.postValue(true)
                }
                else -> {
                    val sheetLazy = detailSheetLazy
                    // Showing an already added fragment throws, so the single lazily made sheet is
                    // shown only while it is not added.
                    if (!(sheetLazy.value as ResourceDetailSheet).isAdded) {
                        (sheetLazy.value as ResourceDetailSheet).show(childFragmentManager, "resource_detail_bottom_sheet")
                    }
                }
            }
        }
    }
}
