/*
 * Gives typed access to the three views of one key or certificate list row and inflates that row's
 * layout through the data-binding utility. Each view is found by ID once, when the binding is
 * built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R

/** A row of the key and certificate lists (layout recycler_item_kmp): avatar, name and one detail line. */
class RecyclerItemKmpBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * Each lookup runs at construction, so the layout must contain every one of these IDs. A
     * missing one fails the non-null field right away.
     */
    @JvmField val avatar: ImageView = root.findViewById(R.id.avatar)
    @JvmField val itemTitle: TextView = root.findViewById(R.id.itemTitle)
    @JvmField val itemSubtitle: TextView = root.findViewById(R.id.itemSubtitle)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RecyclerItemKmpBinding =
            DataBindingUtil.inflate(inflater, R.layout.recycler_item_kmp, parent, attachToParent)
    }
}
