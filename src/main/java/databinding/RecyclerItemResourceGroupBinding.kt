/*
 * Exposes the avatar, name and sub-group control of one resource group row, each found by ID once
 * when the binding is built. It also inflates that row through the data-binding utility.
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

/** A row of the resource groups (layout recycler_item_resource_group): avatar, name and the sub-group button. */
class RecyclerItemResourceGroupBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val avatar: ImageView = root.findViewById(R.id.avatar)
    @JvmField val groupNameView: TextView = root.findViewById(R.id.groupNameView)
    /**
     * An ImageView rather than a button; any click handling on it is set by whoever binds the row.
     */
    @JvmField val subGroupNavBtn: ImageView = root.findViewById(R.id.subGroupNavBtn)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RecyclerItemResourceGroupBinding =
            DataBindingUtil.inflate(inflater, R.layout.recycler_item_resource_group, parent, attachToParent)
    }
}
