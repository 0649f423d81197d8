package totpbinding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R
import databinding.PlainBinding

/** The TOTP set-up screen (layout activity_totp_configuration): the scanner's container and the scan button. */
class ActivityTotpConfigurationBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val container: FrameLayout = root.findViewById(R.id.container)
    @JvmField val actionButton: Button = root.findViewById(R.id.actionButton)
}
