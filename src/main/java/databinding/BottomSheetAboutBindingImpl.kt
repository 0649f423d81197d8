package databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R

/** The about sheet's binding: its layout has no variables, so there is nothing to rebind. */
class BottomSheetAboutBindingImpl(component: DataBindingComponent?, root: View) :
    BottomSheetAboutBinding(component, root, root.findViewById(R.id.buildInfo), root.findViewById(R.id.appContent)) {

    override fun executeBindings() = Unit

    override fun hasPendingBindings(): Boolean = false

    override fun invalidateAll() = Unit

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun setVariable(variableId: Int, value: Any?): Boolean = false
}
