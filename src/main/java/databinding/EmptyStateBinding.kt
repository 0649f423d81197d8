package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R

/** The empty state with an image and a message that lists show in their place (layout layout_empty_state). */
class EmptyStateBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val emptyImage: ImageView = root.findViewById(R.id.emptyImage)
    @JvmField val emptyMessage: TextView = root.findViewById(R.id.emptyMessage)

    /** The message, under the name that the search pages read. */
    val emptyText: TextView get() = emptyMessage

    /** The image and the message, under the names that the personal categories read. */
    val emptyImageView: ImageView get() = emptyImage
    val emptyTextView: TextView get() = emptyMessage

    /** The same, under the names that the filter sheets read. */
    val emptyStateImage: ImageView get() = emptyImage
    val emptyStateText: TextView get() = emptyMessage
}
