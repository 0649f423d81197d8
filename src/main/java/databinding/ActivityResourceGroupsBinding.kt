package databinding

import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R

/** The resource groups screen (layout activity_resource_groups): the container of its levels. */
class ActivityResourceGroupsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val fragmentContainer: FrameLayout = root.findViewById(R.id.fragmentContainer)
}
