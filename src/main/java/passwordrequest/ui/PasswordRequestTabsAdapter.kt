/*
 * Supplies the two request-list pages of a ViewPager2, one per request status, built fresh by
 * createFragment for each position.
 */
package passwordrequest.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.calvodex.pam360.data.model.PasswordRequestStatus

class PasswordRequestTabsAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            // Position 0 is PENDING; any other position, including out-of-range ones, gets
            // CHECK_IN.
            0 -> PasswordRequestsFragment.getInstance(PasswordRequestStatus.PENDING)
            else -> PasswordRequestsFragment.getInstance(PasswordRequestStatus.CHECK_IN)
        }
    }
}
