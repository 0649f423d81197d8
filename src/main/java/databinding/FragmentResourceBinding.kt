/*
 * The header, the offline controls, the list and the empty state are all resolved by id when the
 * binding is constructed. Non-null fields fail fast if an id is missing from the layout. The
 * no-data view is wrapped in its own NoDataLayoutBinding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton

/**
 * The resource list (layout fragment_resource): the header with back (group lists), the filter or
 * group name and the make-offline button, then the list with its empty state.
 */
class FragmentResourceBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val backButton: MaterialButton = root.findViewById(R.id.backButton)
    /**
     * The container and the two make-offline buttons are separate views, so showing or hiding the
     * container does not change each button's own visibility setting.
     */
    @JvmField val makeOfflineBtnContainer: LinearLayout = root.findViewById(R.id.makeOfflineBtnContainer)
    @JvmField val makeOfflineBtnContainerButton: MaterialButton = root.findViewById(R.id.makeOfflineBtnContainerButton)
    @JvmField val makeOfflineBtn: MaterialButton = root.findViewById(R.id.makeOfflineBtn)
    /**
     * makeOfflineProgress is a view of its own, and nothing in this binding links it to the
     * buttons.
     */
    @JvmField val makeOfflineProgress: ProgressBar = root.findViewById(R.id.makeOfflineProgress)
    @JvmField val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefresh)
    @JvmField val resourceRecyclerView: RecyclerView = root.findViewById(R.id.resourceRecyclerView)
    /**
     * NoDataLayoutBinding looks for noDataImage and noDataText only under the noDataLayout view.
     */
    @JvmField val noDataLayout = NoDataLayoutBinding(component, root.findViewById(R.id.noDataLayout))

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentResourceBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_resource, parent, attachToParent)
    }
}
