/*
 * Hosts the advanced search as a ViewPager2 driven by a TabLayout, with two tabs when the product
 * version supports multi-tab search and one tab otherwise. The current page survives recreation
 * under the viewpager_position key: it is saved in onSaveInstanceState, read in onCreate, and
 * applied when the tabs are built in onViewCreated. Swiping is turned off, so the page changes
 * only through tab selection, selectFirstTab, or the deep-link activity result, which moves the
 * pager to the returned index.
 */
package app.advancedsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.fragment.AdvancedSearchDeepLinkBuilder
import app.fragment.FragmentHelper
import app.tabs.TabSelectionListener
import app.util2.ProductVersionCompat
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.databinding.FragmentAdvancedSearchBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class AdvancedSearchFragment : Hilt_AdvancedSearchFragment() {

    @Inject
    lateinit var personalPreferences: PersonalPreferences

    @Inject
    lateinit var fragmentHelper: FragmentHelper

    @Inject
    lateinit var productVersionCompat: ProductVersionCompat

    /**
     * Registered in onCreate because the activity result API requires registration before the
     * fragment starts; the callback uses the result as a page index.
     */
    lateinit var activityResultLauncher: ActivityResultLauncher<*>

    lateinit var binding: FragmentAdvancedSearchBinding

    /**
     * Index of the tab to preselect when tabs are built; it stays 0 unless restored from saved
     * state.
     */
    var pagerPosition = 0

    var tabTitles: Array<String> = emptyArray()

    fun selectFirstTab() {
        binding.viewPager.setCurrentItem(0)

        binding.tabLayout.getTabAt(0)?.select()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityResultLauncher =
            registerForActivityResult(AdvancedSearchDeepLinkBuilder()) {
                binding.viewPager.setCurrentItem(it, true)
            }

        // Keeps the first two resource titles, or only the first; for example, a three-entry array
        // yields two tabs when multi-tab search is supported.
        tabTitles = resources.getStringArray(R.array.advanced_search_fragment_pager_titles)
            .let {
                if (productVersionCompat.isMultiTabSearchSupported) {

                    it.copyOfRange(0, 2)
                } else {

                    it.copyOfRange(0, 1)
                }
            }

        savedInstanceState?.apply {
            pagerPosition = getInt("viewpager_position")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_advanced_search,
            container,
            false
        )

        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saving state can happen before any view was created, so the check avoids reading a
        // binding that was never set.
        if (this::binding.isInitialized) {

            outState.putInt("viewpager_position", binding.viewPager.currentItem)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.viewPager.adapter = SearchPagerAdapter(
            this@AdvancedSearchFragment,
            childFragmentManager,
            viewLifecycleOwner.lifecycle
        )

        binding.viewPager.isUserInputEnabled = false

        with(binding.tabLayout) {
            // Removes tabs left from an earlier view, so recreating the view does not duplicate
            // them.
            removeAllTabs()

            tabTitles.forEachIndexed { index, tabTitle ->
                newTab()
                    .apply {
                        text = tabTitle.uppercase()
                    }.also {
                        // Only the tab whose index equals pagerPosition is added as selected.
                        addTab(it, (index == pagerPosition))
                    }
            }

            addOnTabSelectedListener(TabSelectionListener(this@AdvancedSearchFragment))
        }
    }
}
