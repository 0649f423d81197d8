/*
 * Exposes the server step's name and organization inputs, their layouts and the next button. Each
 * view is found once in the root the binding is made from.
 */
package app.login.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import databinding.PlainBinding
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** The server step of the sign-in screen (layout layout_server_details); it has no variables. */
class ServerDetailsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * Each input comes as a pair: the TextInputLayout shows the hint and any error, and the
     * TextInputEditText inside it holds the text.
     */
    @JvmField val serverNameLayout: TextInputLayout = root.findViewById(R.id.serverNameLayout)
    @JvmField val serverNameField: TextInputEditText = root.findViewById(R.id.serverNameField)
    @JvmField val organizationLayout: TextInputLayout = root.findViewById(R.id.organizationLayout)
    @JvmField val organizationField: TextInputEditText = root.findViewById(R.id.organizationField)
    @JvmField val serverNextButton: MaterialButton = root.findViewById(R.id.serverNextButton)
}
