/*
 * The passphrase step's binding has no observed fields. Setting viewModel or calling invalidateAll
 * marks it dirty and asks for a rebind. executeBindings then reads the view model's mode and shows
 * or hides the current-passphrase and confirm layouts and the forgot and back buttons. Everything
 * else is looked up once and left to the fragment.
 */
package com.calvodex.pam360.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.login.PassphraseMode
import app.login.ui.PassphraseFragment
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.login.PassphraseViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * The passphrase step (layout fragment_passphrase). Bound to its view model, it shows the fields
 * that the mode asks for: the current passphrase when resetting, the second entry when a new
 * passphrase is set, "forgot" when validating, back when the step was opened from another screen.
 */
class FragmentPassphraseBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    /**
     * Nullable because the layout may omit the button, and executeBindings only touches it through
     * a safe call.
     */
    @JvmField val backButton: MaterialButton? = root.findViewById(R.id.backButton)
    @JvmField val logo: ImageView = root.findViewById(R.id.logo)
    @JvmField val promptText: TextView = root.findViewById(R.id.promptText)
    @JvmField val currentPassphraseLayout: TextInputLayout = root.findViewById(R.id.currentPassphraseLayout)
    @JvmField val currentPassphraseField: TextInputEditText = root.findViewById(R.id.currentPassphraseField)
    @JvmField val passwordEditTextLayout: TextInputLayout = root.findViewById(R.id.passwordEditTextLayout)
    @JvmField val passphraseField: TextInputEditText = root.findViewById(R.id.passphraseField)
    @JvmField val confirmPasswordEditTextLayout: TextInputLayout = root.findViewById(R.id.confirmPasswordEditTextLayout)
    @JvmField val reEnterPassphraseField: TextInputEditText = root.findViewById(R.id.reEnterPassphraseField)
    @JvmField val submitButton: MaterialButton = root.findViewById(R.id.submitButton)

    /** The passphrase's layouts, under the names that the forgot button reads. */
    val passphraseLayout: TextInputLayout get() = passwordEditTextLayout
    /**
     * Returns the same instance as confirmPasswordEditTextLayout, so changes made through either
     * name act on one view.
     */
    val reEnterPassphraseLayout: TextInputLayout get() = confirmPasswordEditTextLayout
    @JvmField val forgotButton: MaterialButton = root.findViewById(R.id.forgotButton)
    @JvmField val logoutButton: MaterialButton = root.findViewById(R.id.logoutButton)

    /**
     * Tags the root with this binding, so DataBindingUtil.getBinding on that view finds it.
     */
    init {
        setRootTag(root)
    }

    /** The view model changed since the last binding. */
    private var dirty = false

    /**
     * The only way a rebind starts besides invalidateAll, because setVariable accepts nothing.
     */
    var viewModel: PassphraseViewModel? = null
        set(value) {
            field = value
            synchronized(this) { dirty = true }
            requestRebind()
        }

    /**
     * Only stored. executeBindings does not read it.
     */
    var fragment: PassphraseFragment? = null

    override fun executeBindings() {
        // The flag is cleared before the mode is read, so a view model set during this pass marks
        // the binding dirty again and is not lost.
        synchronized(this) { dirty = false }
        // With no view model, the visibilities stay as they were last bound.
        val mode = viewModel?.mode ?: return
        // For example, in RESET the current-passphrase layout, the confirm layout and back are
        // shown and forgot is hidden. In VALIDATE only forgot shows among these four.
        currentPassphraseLayout.visibility = if (mode == PassphraseMode.RESET) View.VISIBLE else View.GONE
        confirmPasswordEditTextLayout.visibility =
            if (mode == PassphraseMode.INITIATE || mode == PassphraseMode.RESET || mode == PassphraseMode.FORGOT) View.VISIBLE else View.GONE
        // Forgot shows only in VALIDATE. Every other mode hides it.
        forgotButton.visibility = if (mode == PassphraseMode.VALIDATE) View.VISIBLE else View.GONE
        // In REVALIDATE back shows but the confirm layout is hidden. In INITIATE or FORGOT the
        // confirm layout shows and back is hidden.
        backButton?.visibility =
            if (mode == PassphraseMode.RESET || mode == PassphraseMode.REVALIDATE || mode == PassphraseMode.SMART_LOGIN_REVALIDATE) View.VISIBLE else View.GONE
    }

    /**
     * The dirty flag is read and written only under this binding's lock.
     */
    override fun hasPendingBindings(): Boolean = synchronized(this) { dirty }

    override fun invalidateAll() {
        synchronized(this) { dirty = true }
        requestRebind()
    }

    /**
     * Returning false means no observed change ever triggers a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    /**
     * Refusing every variable id means callers must use the viewModel property.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPassphraseBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_passphrase, parent, attachToParent)
    }
}
