/*
 * The tab strip and the pager are looked up by id at construction; the companion inflates the
 * layout and hands back this binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.viewpager2.widget.ViewPager2
import com.calvodex.pam360.R
import com.google.android.material.tabs.TabLayout

/** The access requests' tab host (layout fragment_password_request_tabs). */
class FragmentPasswordRequestTabsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    /**
     * ViewPager2 shows no page until an adapter is set, and none is set here.
     */
    @JvmField val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPasswordRequestTabsBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_password_request_tabs, parent, attachToParent)
    }
}
