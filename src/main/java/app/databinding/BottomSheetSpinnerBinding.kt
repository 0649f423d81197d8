/*
 * Holds the picker sheet's views, each found once by id from the inflated root: a title, an info
 * icon with its text, and the RecyclerView that lists the choices.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.R
import databinding.PlainBinding

/** The picker sheet (layout bottom_sheet_spinner): title, optional note and the choices. */
class BottomSheetSpinnerBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val titleText: TextView = root.findViewById(R.id.titleText)
    @JvmField val infoImage: ImageView = root.findViewById(R.id.infoImage)
    @JvmField val infoText: TextView = root.findViewById(R.id.infoText)
    /**
     * No adapter or layout manager is set on the list here, so whoever inflates the binding must
     * attach both before any choice appears.
     */
    @JvmField val spinnerList: RecyclerView = root.findViewById(R.id.spinnerList)

    companion object {
        // JvmStatic keeps inflate callable from Java as a static method.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BottomSheetSpinnerBinding =
            DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_spinner, parent, attachToParent)
    }
}
