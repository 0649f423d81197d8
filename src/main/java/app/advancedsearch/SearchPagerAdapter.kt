package app.advancedsearch

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.telnovan.PersonalAccountsFragment

/** The search's pages: enterprise resources first, personal accounts second where the server allows it. */
class SearchPagerAdapter(private val host: AdvancedSearchFragment, fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount() = host.tabTitles.size

    override fun createFragment(position: Int): Fragment =
        if (position == 0) app.search.AdvancedSearchFragment() else PersonalAccountsFragment()
}
