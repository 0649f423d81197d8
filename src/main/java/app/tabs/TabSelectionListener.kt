/*
 * Moves the search page's view pager to whichever tab is picked; unselecting or reselecting a tab
 * changes nothing.
 */
package app.tabs

import app.advancedsearch.AdvancedSearchFragment
import com.google.android.material.tabs.TabLayout

/** The search's tabs turn its pages (swiping is off). */
class TabSelectionListener(private val fragment: AdvancedSearchFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        // The tab's index is used as the page index, so the tabs and the pager's pages must be in
        // the same order.
        fragment.binding.viewPager.currentItem = tab.position
    }

    override fun onTabUnselected(tab: TabLayout.Tab) = Unit
    override fun onTabReselected(tab: TabLayout.Tab) = Unit
}
