package ua

import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R
import databinding.PlainBinding

/** The create screen (layout activity_create_kmp): the container of its form. */
class ActivityCreateKmpBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val fragmentContainer: FrameLayout = root.findViewById(R.id.fragmentContainer)
}
