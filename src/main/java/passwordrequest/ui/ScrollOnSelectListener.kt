package passwordrequest.ui

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout

/** Tapping the tab that is already shown takes its list back to the top. */
class ScrollOnSelectListener(private val fragment: PasswordRequestTabsFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) = Unit
    override fun onTabUnselected(tab: TabLayout.Tab) = Unit
    override fun onTabReselected(tab: TabLayout.Tab) {
        (fragment.childFragmentManager.findFragmentByTag("f${tab.position}") as? PasswordRequestsFragment)
            ?.view?.findViewById<RecyclerView>(com.calvodex.pam360.R.id.requestsRecyclerView)?.smoothScrollToPosition(0)
    }
}
