package databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/** The about sheet's views (layout bottom_sheet_about). */
abstract class BottomSheetAboutBinding(
    component: DataBindingComponent?,
    root: View,
    @JvmField val buildInfo: TextView,
    @JvmField val appContent: TextView
) : ViewDataBinding(component, root, 0)
