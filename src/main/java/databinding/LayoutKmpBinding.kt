package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.pam360.R

/**
 * The key and certificate lists (layout layout_kmp): title or search bar, the list and its empty
 * state. [displayedFragmentTitle] is the layout's variable, shown as the title.
 */
class LayoutKmpBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val backNavBtn: Button = root.findViewById(R.id.backNavBtn)
    @JvmField val titleView: TextView = root.findViewById(R.id.titleView)
    @JvmField val searchContainer: LinearLayout = root.findViewById(R.id.searchContainer)
    @JvmField val searchField: EditText = root.findViewById(R.id.searchField)

    /** The search field, under the name that the close button reads. */
    val searchInput: EditText get() = searchField
    @JvmField val searchIcon: Button = root.findViewById(R.id.searchIcon)
    @JvmField val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefresh)
    @JvmField val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    @JvmField val emptyLayout = EmptyStateBinding(component, root.findViewById(R.id.emptyLayout))

    var displayedFragmentTitle: String? = null
        set(value) {
            field = value
            titleView.text = value
        }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutKmpBinding =
            DataBindingUtil.inflate(inflater, R.layout.layout_kmp, parent, attachToParent)
    }
}
