/*
 * Views resolve by id at construction and are kept in fields. The companion's inflate builds the
 * binding from its layout, and the empty state gets its own binding rooted at emptyLayout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.pam360.R

/** The resource groups of one node (layout fragment_resource_groups): back, title, the list and its empty state. */
class FragmentResourceGroupsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val navBackBtn: Button = root.findViewById(R.id.navBackBtn)
    /**
     * title is a plain view field, not a layout variable as in LayoutKmpBinding, so callers set
     * its text on the view directly.
     */
    @JvmField val title: TextView = root.findViewById(R.id.title)
    @JvmField val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefresh)
    @JvmField val resourceGroupsRecyclerView: RecyclerView = root.findViewById(R.id.resourceGroupsRecyclerView)
    /**
     * Its emptyImage and emptyMessage are looked up inside emptyLayout only.
     */
    @JvmField val emptyLayout = EmptyStateBinding(component, root.findViewById(R.id.emptyLayout))

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentResourceGroupsBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_resource_groups, parent, attachToParent)
    }
}
