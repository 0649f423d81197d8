/*
 * Holds the terms sheet's title and message views. Each is looked up once, when the binding is
 * made from its inflated root.
 */
package app.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import databinding.PlainBinding
import com.calvodex.pam360.R

/** The terms sheet (layout terms_bottom_sheet); it has no variables. */
class TermsBottomSheetBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * If the layout has no view with this id, the non-null type makes construction fail here
     * instead of at first use.
     */
    @JvmField val titleText: TextView = root.findViewById(R.id.titleText)
    @JvmField val messageText: TextView = root.findViewById(R.id.messageText)

    companion object {
        // Inflation goes through DataBindingUtil, so the binding for terms_bottom_sheet comes from
        // the data binding mapper.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TermsBottomSheetBinding =
            DataBindingUtil.inflate(inflater, R.layout.terms_bottom_sheet, parent, attachToParent)
    }
}
