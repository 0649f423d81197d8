package app.ui.fields

import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R
import databinding.PlainBinding

/** The settings screen (layout activity_settings): the container of what it shows. */
class ActivitySettingsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val container: FrameLayout = root.findViewById(R.id.container)
}
