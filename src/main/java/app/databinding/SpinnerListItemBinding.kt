/*
 * Binds one row of the picker sheet's list and exposes its single TextView; inflate goes through
 * DataBindingUtil with the row's layout.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import databinding.PlainBinding

/** One choice of the picker sheet (layout spinner_list_item). */
class SpinnerListItemBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val textView: TextView = root.findViewById(R.id.textView)

    companion object {
        // A RecyclerView adapter should pass attachToParent false, because the list attaches rows
        // itself.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SpinnerListItemBinding =
            DataBindingUtil.inflate(inflater, R.layout.spinner_list_item, parent, attachToParent)
    }
}
