package databinding

import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R

/** A resource's accounts screen (layout activity_accounts): the container of its list. */
class ActivityAccountsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val fragmentContainer: FrameLayout = root.findViewById(R.id.fragmentContainer)
}
