/*
 * Looks up the row's two text views by id once, when the binding is made; the caller fills them in
 * and adds the root to its sheet.
 */
package ua

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import databinding.PlainBinding

/** One label and value row of a details sheet (layout layout_detail_item). */
class DetailItemBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val label: TextView = root.findViewById(R.id.label)
    @JvmField val value: TextView = root.findViewById(R.id.value)

    companion object {
        // Inflates with no parent and leaves the row unattached, so the caller must add it.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DetailItemBinding = DataBindingUtil.inflate(inflater, R.layout.layout_detail_item, null, false)
    }
}
