/*
 * One row's views are found by id at construction, so a view holder can keep the binding and skip
 * repeated lookups when the row is rebound. The companion's inflate creates the binding from the
 * row layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R

/** A row of a resource's accounts (layout recycler_item_account): the name and the favourite star. */
class RecyclerItemAccountBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val accountName: TextView = root.findViewById(R.id.accountName)
    /**
     * As a CheckBox, it toggles its own checked state when tapped, and calling setChecked also
     * fires any change listener, so code that sets the state must allow for that call.
     */
    @JvmField val favouriteStar: CheckBox = root.findViewById(R.id.favouriteStar)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RecyclerItemAccountBinding =
            DataBindingUtil.inflate(inflater, R.layout.recycler_item_account, parent, attachToParent)
    }
}
