package loginbinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.core.widget.doAfterTextChanged
import databinding.PlainBinding
import app.login.LoginViewModel
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** The second-factor step of the sign-in screen (layout layout_login_form), bound to the sign-in view model. */
class LoginFormBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val formContent: LinearLayout = root as LinearLayout
    @JvmField val secondFactorMessage: TextView = root.findViewById(R.id.secondFactorMessage)
    @JvmField val secondFactorLayout: TextInputLayout = root.findViewById(R.id.secondFactorLayout)
    @JvmField val secondFactorEditText: TextInputEditText = root.findViewById(R.id.secondFactorEditText)
    @JvmField val secondFactorSubmitButton: MaterialButton = root.findViewById(R.id.secondFactorSubmitButton)
    @JvmField val resendButton: MaterialButton = root.findViewById(R.id.resendButton)
    @JvmField val secondFactorBackButton: MaterialButton = root.findViewById(R.id.secondFactorBackButton)

    var viewModel: LoginViewModel? = null

    init {
        // The code typed is the view model's pending second password, as a two-way binding keeps it.
        secondFactorEditText.doAfterTextChanged { viewModel?.pendingUserName = it?.toString().orEmpty() }
    }
}
