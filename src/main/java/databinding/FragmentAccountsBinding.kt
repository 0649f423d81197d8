/*
 * The constructor resolves every view by id once, so a missing id fails at construction with a
 * NullPointerException rather than at a later access. The empty state is wrapped in its own
 * binding.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.pam360.R

/** The accounts of one resource (layout fragment_accounts): the bar with search, the list and its empty state. */
class FragmentAccountsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val backButton: Button = root.findViewById(R.id.backButton)
    @JvmField val tvResourceName: TextView = root.findViewById(R.id.tvResourceName)
    @JvmField val searchContainer: LinearLayout = root.findViewById(R.id.searchContainer)
    @JvmField val searchField: EditText = root.findViewById(R.id.searchField)
    @JvmField val searchView: Button = root.findViewById(R.id.searchView)
    @JvmField val accountsOptionView: Button = root.findViewById(R.id.accountsOptionView)
    @JvmField val swipeToRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeToRefresh)
    @JvmField val accountsRecyclerView: RecyclerView = root.findViewById(R.id.accountsRecyclerView)
    /**
     * The included empty-state view becomes the root of its own EmptyStateBinding, so emptyImage
     * and emptyMessage are searched for only inside it.
     */
    @JvmField val layEmptySearchView = EmptyStateBinding(component, root.findViewById(R.id.layEmptySearchView))
}
