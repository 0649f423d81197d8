/*
 * Exposes the name, description and account-count views of one resource row, each found by ID once
 * at construction. It also inflates that row through the data-binding utility.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R

/** A row of the resource list (layout recycler_item_resource). */
class RecyclerItemResourceBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val resourceName: TextView = root.findViewById(R.id.resourceName)
    @JvmField val resourceDescription: TextView = root.findViewById(R.id.resourceDescription)
    /**
     * A plain TextView; whoever binds the row writes the count into it as text.
     */
    @JvmField val accountCount: TextView = root.findViewById(R.id.accountCount)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RecyclerItemResourceBinding =
            DataBindingUtil.inflate(inflater, R.layout.recycler_item_resource, parent, attachToParent)
    }
}
