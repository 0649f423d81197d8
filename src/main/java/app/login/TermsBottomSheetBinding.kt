package app.login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.calvodex.pam360.R

/** The terms sheet (layout terms_bottom_sheet); it has no variables. */
class TermsBottomSheetBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    @JvmField val titleText: TextView = root.findViewById(R.id.titleText)
    @JvmField val messageText: TextView = root.findViewById(R.id.messageText)

    override fun executeBindings() = Unit

    override fun hasPendingBindings(): Boolean = false

    override fun invalidateAll() = Unit

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TermsBottomSheetBinding =
            DataBindingUtil.inflate(inflater, R.layout.terms_bottom_sheet, parent, attachToParent)
    }
}
