/*
 * Holds the privacy consent content's message and button, looked up once in a root that the caller
 * has already inflated, since this class has no inflate.
 */
package loginbinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton
import databinding.PlainBinding

/** The privacy consent's content (layout dialog_privacy_policy_content): its message and "view policy". */
class PrivacyPolicyContentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val privacyMessage: TextView = root.findViewById(R.id.privacyMessage)
    @JvmField val viewPrivacyPolicyBtn: MaterialButton = root.findViewById(R.id.viewPrivacyPolicyBtn)
}
