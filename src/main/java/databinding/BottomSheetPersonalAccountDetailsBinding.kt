/*
 * Views are resolved by id at construction; the companion inflates the layout through
 * DataBindingUtil, which returns the binding for that layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R

/** A personal account's details (layout bottom_sheet_personal_account_details): the rows' container and the edit button. */
class BottomSheetPersonalAccountDetailsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val detailsContainer: LinearLayout = root.findViewById(R.id.detailsContainer)
    /**
     * Declared only as View, so any widget with this id fits, and callers can use only what View
     * offers, such as click handling and visibility.
     */
    @JvmField val editButton: android.view.View = root.findViewById(R.id.editButton)

    companion object {
        // With attachToParent true, the inflated root is added to parent; with false, parent only
        // supplies layout parameters.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BottomSheetPersonalAccountDetailsBinding =
            DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_personal_account_details, parent, attachToParent)
    }
}
