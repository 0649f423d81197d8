package databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent

/** The about sheet's views (layout bottom_sheet_about). */
abstract class BottomSheetAboutBinding(
    component: DataBindingComponent?,
    root: View,
    @JvmField val buildInfo: TextView,
    @JvmField val appContent: TextView
) : PlainBinding(component, root)
