/*
 * Hosts a tabbed pager of password request lists. onCreateView inflates the binding that
 * onViewCreated later reads. onViewCreated then wires PasswordRequestTabsAdapter into the
 * ViewPager2, names the tabs through TabLayoutMediator and adds a ScrollOnSelectListener.
 */
package passwordrequest.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.calvodex.pam360.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentPasswordRequestTabsBinding

@AndroidEntryPoint
class PasswordRequestTabsFragment : Fragment() {

    private lateinit var binding: FragmentPasswordRequestTabsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPasswordRequestTabsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            // The child fragment manager makes this fragment the owner of the page fragments, and
            // lifecycle here resolves to the fragment's own lifecycle.
            val sectionPagerAdapter = PasswordRequestTabsAdapter(childFragmentManager, lifecycle)
            // Swiping is turned off, so the page changes only when a tab is selected.
            viewPager.isUserInputEnabled = false
            viewPager.adapter = sectionPagerAdapter

            TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
                when (position) {
                    // Positions must line up with the adapter: 0 is the pending list and anything
                    // else is the check-in list.
                    0 -> {
                        tab.text = getString(R.string.password_access_request_open_tab_name)
                        tab.setIcon(R.drawable.ic_empty_space)
                    }
                    else -> {
                        tab.text = getString(R.string.password_access_request_checkin_tab_name)
                        tab.setIcon(R.drawable.ic_empty_space)
                    }
                }
            }.attach()

            tabLayout.addOnTabSelectedListener(ScrollOnSelectListener(this@PasswordRequestTabsFragment))
        }
    }
}
