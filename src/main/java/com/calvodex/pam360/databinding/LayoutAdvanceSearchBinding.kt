package com.calvodex.pam360.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.pam360.R
import databinding.EmptyStateBinding
import databinding.PlainBinding

/**
 * A search page (layout layout_advance_search): the field with its clear and filter buttons, the
 * results and their empty state. [searchLiveData] is the page's query, as the layout's variable.
 */
class LayoutAdvanceSearchBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val searchField: EditText = root.findViewById(R.id.searchField)
    @JvmField val searchMenuClear: Button = root.findViewById(R.id.searchMenuClear)
    @JvmField val showAdvanced: Button = root.findViewById(R.id.showAdvanced)
    @JvmField val advanceSearchRecyclerView: RecyclerView = root.findViewById(R.id.advanceSearchRecyclerView)
    @JvmField val empty = EmptyStateBinding(component, root.findViewById(R.id.empty))

    @JvmField val searchSwipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.searchSwipeRefresh)

    /** The results list, the field and the pull-to-refresh, under their short names. */
    @JvmField val r: RecyclerView = advanceSearchRecyclerView
    @JvmField val t: EditText = searchField
    @JvmField val u: SwipeRefreshLayout = searchSwipeRefresh

    /** The results and the search's progress, under the names that the personal search page reads. */
    @JvmField val recyclerView: RecyclerView = advanceSearchRecyclerView
    @JvmField val progressBar: ProgressBar = root.findViewById(R.id.progressBar)

    /** As the layout binds it: with a query the results list shows (and a search's empty view waits for its results); without one both hide. */
    var searchLiveData: LiveData<*>? = null
        set(value) {
            field = value
            value?.observe(lifecycleOwner!!) { query ->
                advanceSearchRecyclerView.visibility = if (query?.toString().isNullOrEmpty()) View.GONE else View.VISIBLE
                empty.root.visibility = View.GONE
            }
        }
}
