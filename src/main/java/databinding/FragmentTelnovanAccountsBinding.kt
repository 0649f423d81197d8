/*
 * Every field is set once by an id lookup when the binding is built, and the non-null types make
 * construction fail if a view is missing. The empty state is a nested EmptyStateBinding, and the
 * companion's inflate builds the whole binding from the layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton

/** The accounts of a personal category (layout fragment_telnovan_accounts): title, add, search, the list and its empty state. */
class FragmentTelnovanAccountsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val titleView: TextView = root.findViewById(R.id.titleView)
    /**
     * The progress bar and the make-offline button are independent views; nothing here hides one
     * when the other shows.
     */
    @JvmField val makeOfflineProgress: ProgressBar = root.findViewById(R.id.makeOfflineProgress)
    @JvmField val makeOfflineBtn: MaterialButton = root.findViewById(R.id.makeOfflineBtn)
    @JvmField val addButton: MaterialButton = root.findViewById(R.id.addButton)
    @JvmField val searchField: EditText = root.findViewById(R.id.searchField)
    @JvmField val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)
    @JvmField val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    /**
     * Lookups for emptyImage and emptyMessage run only under emptyLayout, so those ids can repeat
     * elsewhere in the layout.
     */
    @JvmField val emptyLayout = EmptyStateBinding(component, root.findViewById(R.id.emptyLayout))

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentTelnovanAccountsBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_telnovan_accounts, parent, attachToParent)
    }
}
