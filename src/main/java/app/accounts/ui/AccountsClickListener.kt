package app.accounts.ui

import android.view.View
import androidx.lifecycle.i
import com.calvodex.pam360.core.zennonix.Search
import sheets.ResourceDetailSheet

class AccountsClickListener(val fragment: AccountsFragment, val clickId: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.apply {
            // clickId 0 is the back button, 1 the search view, and any other value the accounts
            // option view.
            when (clickId) {
                0 -> {
                    d0().onBackPressedDispatcher.onBackPressed()
                }
                1 -> {
                    val search = Search.ACCOUNTS
                    val detail = HashMap<String, String>()
                    // A "Search" event is logged with an empty detail map before search mode is
                    // turned on.
                    rj.c_2.a(
                        search.name,
                        "Search",
                        detail
                    )
                    getViewModel().isSearchMode.i(true)
                }
                else -> {
                    val sheetLazy = detailSheetLazy
                    // The sheet is shown only when G() returns false, under the tag
                    // resource_detail_bottom_sheet.
                    if (!(sheetLazy.value as ResourceDetailSheet).isAdded) {
                        (sheetLazy.value as ResourceDetailSheet).show(y(), "resource_detail_bottom_sheet")
                    }
                }
            }
        }
    }
}
