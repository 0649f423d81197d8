/*
 * Base class for the credentials step. The views arrive nullable and are fixed as non-null fields,
 * so a binding exists only when every view was found. The 1 passed to ViewDataBinding is its count
 * of local observable fields. Subclasses decide how setViewModel stores the model and refreshes
 * the views.
 */
package loginbinding

import android.view.View
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import app.login.LoginViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView

/** The credentials step of the sign-in screen (layout layout_login_credentials); [LoginBindingImpl] binds it. */
abstract class LoginBinding(
    component: DataBindingComponent?,
    root: View?,
    domainText: MaterialTextView?,
    loginButton: MaterialButton?,
    loginProgressBar: ProgressBar?,
    usernameInput: TextInputEditText?,
    usernameLayout: TextInputLayout?,
    passwordInput: TextInputEditText?,
    passwordLayout: TextInputLayout?
) : ViewDataBinding(component, root, 1) {
    /**
     * Each !! throws NullPointerException at construction when that view is null. For example, a
     * layout without loginButton prevents the binding from being built.
     */
    @JvmField val domainText: MaterialTextView = domainText!!
    @JvmField val loginButton: MaterialButton = loginButton!!
    @JvmField val loginProgressBar: ProgressBar = loginProgressBar!!
    @JvmField val usernameInput: TextInputEditText = usernameInput!!
    @JvmField val usernameLayout: TextInputLayout = usernameLayout!!
    @JvmField val passwordInput: TextInputEditText = passwordInput!!
    @JvmField val passwordLayout: TextInputLayout = passwordLayout!!
    /**
     * While this is null, TextInverseBindingListener returns early, so typed text is not copied
     * anywhere.
     */
    @JvmField var viewModel: LoginViewModel? = null

    init {
        // This tags the root with the binding, so it can be found again from the view.
        setRootTag(root)
    }

    abstract fun setViewModel(viewModel: LoginViewModel?)
}
