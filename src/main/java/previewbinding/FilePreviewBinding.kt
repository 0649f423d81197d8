package previewbinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import databinding.PlainBinding

/** The file preview screen (layout activity_file_preview): name, progress, empty state, type icon and "open with". */
class FilePreviewBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val toolbarImageViewBack: ImageView = root.findViewById(R.id.toolbarImageViewBack)
    @JvmField val viewFileName: TextView = root.findViewById(R.id.viewFileName)
    @JvmField val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    @JvmField val emptyState = EmptyState(root.findViewById(R.id.emptyState))
    @JvmField val fileIcon: ImageView = root.findViewById(R.id.fileIcon)
    @JvmField val openWithButton: FrameLayout = root.findViewById(R.id.openWithButton)
    @JvmField val filePreviewFabOpenWithOptions: ExtendedFloatingActionButton = root.findViewById(R.id.filePreviewFabOpenWithOptions)

    /** The image and message shown in the file's place when it can't be had. */
    class EmptyState(@JvmField val root: LinearLayout) {
        @JvmField val emptyStateImage: ImageView = root.findViewById(R.id.emptyStateImage)
        @JvmField val emptyStateText: TextView = root.findViewById(R.id.emptyStateText)
    }
}
