/*
 * Collects the sign-in screen's views once, at construction. These are the splash progress and
 * retry, the step flipper with its step container, and the footer buttons. Each step gets its own
 * binding built over the subtree found by id, so the credentials, server and second-factor views
 * are reached through those nested objects. Every id looked up here must exist in the inflated
 * layout, or construction fails on a non-null field.
 */
package loginbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ViewFlipper
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import databinding.PlainBinding
import app.login.databinding.ServerDetailsBinding
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton

/**
 * The sign-in screen (layout fragment_login): the server, credentials and second-factor steps in one
 * flipper, each bound by its own binding.
 */
class FragmentLoginBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val splashProgressBar: ProgressBar = root.findViewById(R.id.splashProgressBar)
    @JvmField val retryBtn: MaterialButton = root.findViewById(R.id.retryBtn)
    @JvmField val loginViewFlipper: ViewFlipper = root.findViewById(R.id.loginViewFlipper)
    @JvmField val loginOptionsView: LinearLayout = root.findViewById(R.id.loginOptionsView)
    @JvmField val termsButton: MaterialButton = root.findViewById(R.id.termsButton)
    @JvmField val privacyButton: MaterialButton = root.findViewById(R.id.privacyButton)
    @JvmField val changeServerButton: MaterialButton = root.findViewById(R.id.changeServerButton)
    @JvmField val logoutButton: MaterialButton = root.findViewById(R.id.logoutButton)
    /**
     * The server step's binding is given only its own subtree, not the whole screen.
     */
    @JvmField val serverDetailsBinder = ServerDetailsBinding(component, root.findViewById(R.id.serverDetailsBinder))
    /**
     * Each child view is looked up inside the credentials subtree (it), not root. LoginBinding
     * then asserts each one is non-null.
     */
    @JvmField val credentialsBinder: LoginBindingImpl = root.findViewById<View>(R.id.credentialsBinder).let {
        LoginBindingImpl(component, it, it.findViewById(R.id.domainText), it.findViewById(R.id.loginButton),
            it.findViewById(R.id.loginProgressBar), it.findViewById(R.id.userNameField), it.findViewById(R.id.userNameLayout),
            it.findViewById(R.id.passwordField), it.findViewById(R.id.passwordLayout))
    }
    /**
     * LoginFormBinding casts its root to LinearLayout, so the view with id loginForm must be a
     * LinearLayout.
     */
    @JvmField val loginForm = LoginFormBinding(component, root.findViewById(R.id.loginForm))

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLoginBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_login, parent, attachToParent)
    }
}
