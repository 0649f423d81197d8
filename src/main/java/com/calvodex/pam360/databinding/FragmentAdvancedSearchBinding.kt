/*
 * Binding for the search screen, holding its tab strip and the page pager.
 */
package com.calvodex.pam360.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.viewpager2.widget.ViewPager2
import com.calvodex.pam360.R
import com.google.android.material.tabs.TabLayout
import databinding.PlainBinding

/** The search's tab host (layout fragment_advanced_search): the tabs and their pages. */
class FragmentAdvancedSearchBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * Each lookup searches under the root, and a missing id fails when the binding is built.
     */
    @JvmField val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    @JvmField val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)
}
