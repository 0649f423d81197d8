package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.R

/** A search's filter sheet (layout bottom_sheet_advance_search_filter): title, close, progress, the choices and their empty state. */
class BottomSheetAdvanceSearchFilterBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val titleText: TextView = root.findViewById(R.id.titleText)
    @JvmField val closeButton: Button = root.findViewById(R.id.closeButton)
    @JvmField val filterProgressBar: ProgressBar = root.findViewById(R.id.filterProgressBar)
    @JvmField val advanceSearchFilterRecyclerView: RecyclerView = root.findViewById(R.id.advanceSearchFilterRecyclerView)
    @JvmField val explorerEmptyState = EmptyStateBinding(component, root.findViewById(R.id.explorerEmptyState))

    /** The title and the empty state under the names that the personal sheet and the columns' state (SwitchingFunction1 21) read. */
    val title: TextView get() = titleText
    val emptyView: EmptyStateBinding get() = explorerEmptyState
    val emptyLayout: EmptyStateBinding get() = explorerEmptyState

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BottomSheetAdvanceSearchFilterBinding =
            DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_advance_search_filter, parent, attachToParent)
    }
}
