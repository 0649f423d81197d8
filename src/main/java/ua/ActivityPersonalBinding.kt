package ua

import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R
import databinding.PlainBinding

/** The personal area's host (layout activity_personal): the container of its steps. */
class ActivityPersonalBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val fragmentContainer: FrameLayout = root.findViewById(R.id.fragmentContainer)
}
