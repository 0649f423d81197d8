/*
 * Binding for one password field of the personal form. Its five views are found under the item's
 * root. Three aliases return the same view instances, so listeners set through an alias and
 * through the field replace one another.
 */
package com.calvodex.pam360.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import com.calvodex.pam360.feature.common.view.PasswordToggleView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.memobile.views.MultiDrawableTextInputLayout
import databinding.PlainBinding

/**
 * A password field of the personal form (layout password_view_item): the password with its show
 * toggle, the picked policy and "generate". Its listeners read the same views as [passwordInput],
 * [confirmPasswordInput] (the policy) and [passwordToggle].
 */
class PasswordViewItemBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val customPasswordLayout: MultiDrawableTextInputLayout = root.findViewById(R.id.customPasswordLayout)
    /**
     * The field's name differs from its id: it finds R.id.passwordField.
     */
    @JvmField val edtPassword: TextInputEditText = root.findViewById(R.id.passwordField)
    @JvmField val ivPassword: PasswordToggleView = root.findViewById(R.id.ivPassword)
    /**
     * Holds the chosen policy's name as text, next to the button that opens the policies.
     */
    @JvmField val passwordPolicyType: TextInputEditText = root.findViewById(R.id.passwordPolicyType)
    @JvmField val ivPolicy: MaterialButton = root.findViewById(R.id.ivPolicy)

    val passwordInput: TextInputEditText get() = edtPassword
    /**
     * Returns the policy field, so text written here changes the policy shown, not a password.
     */
    val confirmPasswordInput: TextInputEditText get() = passwordPolicyType
    val passwordToggle: PasswordToggleView get() = ivPassword

    companion object {
        /**
         * Inflates through DataBindingUtil, so a parent and the attach choice are passed on
         * unchanged.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PasswordViewItemBinding =
            DataBindingUtil.inflate(inflater, R.layout.password_view_item, parent, attachToParent)
    }
}
