package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R

/** The empty state that lists show in their place (layout layout_no_data). */
class NoDataLayoutBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val noDataImage: ImageView = root.findViewById(R.id.noDataImage)
    @JvmField val noDataText: TextView = root.findViewById(R.id.noDataText)
}
