/*
 * Views resolve by id when the binding is built, and the empty state resolves through its own
 * EmptyStateBinding rooted at emptyLayout. The companion's inflate creates the binding from the
 * layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.pam360.R

/** One access-requests tab (layout fragment_password_requests): the loading prompt, the list and its empty state. */
class FragmentPasswordRequestsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * loadingPrompt is a plain TextView; nothing here shows or hides it, so that is left to the
     * caller.
     */
    @JvmField val loadingPrompt: TextView = root.findViewById(R.id.loadingPrompt)
    @JvmField val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefresh)
    @JvmField val requestsRecyclerView: RecyclerView = root.findViewById(R.id.requestsRecyclerView)
    @JvmField val emptyLayout = EmptyStateBinding(component, root.findViewById(R.id.emptyLayout))

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPasswordRequestsBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_password_requests, parent, attachToParent)
    }
}
