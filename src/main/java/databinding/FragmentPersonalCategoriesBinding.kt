/*
 * Each view resolves by id once at construction. A missing required id fails there with a
 * NullPointerException, and lockIcon is the only view that may be absent.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton

/** The personal categories (layout fragment_personal_categories): search, lock, the list and its empty state. */
class FragmentPersonalCategoriesBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val searchField: EditText = root.findViewById(R.id.searchField)
    @JvmField val cancelSearch: MaterialButton = root.findViewById(R.id.cancelSearch)
    @JvmField val searchIcon: MaterialButton = root.findViewById(R.id.searchIcon)
    /**
     * Nullable, so layouts without a lockIcon still bind; every use must handle null, for example
     * with lockIcon?.setOnClickListener.
     */
    @JvmField val lockIcon: MaterialButton? = root.findViewById(R.id.lockIcon)
    @JvmField val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)
    @JvmField val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    /**
     * Its image and text are found only inside the included emptyLayout view, so ids shared with
     * other parts of the layout can't match the wrong view.
     */
    @JvmField val emptyLayout = EmptyStateBinding(component, root.findViewById(R.id.emptyLayout))

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPersonalCategoriesBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_personal_categories, parent, attachToParent)
    }
}
