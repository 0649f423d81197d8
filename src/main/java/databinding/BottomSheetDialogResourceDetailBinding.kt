package databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R

/** The resource details sheet (layout bottom_sheet_dialog_resource_detail): the rows, loading and the empty or error state. */
class BottomSheetDialogResourceDetailBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val detailContainer: LinearLayout = root.findViewById(R.id.detailContainer)
    @JvmField val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    @JvmField val emptyView = EmptyStateBinding(component, root.findViewById(R.id.emptyView))
}
