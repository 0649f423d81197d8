package databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R

/** The about sheet's binding: its layout has no variables. */
class BottomSheetAboutBindingImpl(component: DataBindingComponent?, root: View) :
    BottomSheetAboutBinding(component, root, root.findViewById(R.id.buildInfo), root.findViewById(R.id.appContent))
