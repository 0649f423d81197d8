/*
 * Handles a click in one of two modes chosen by an integer type: switching a custom field's value
 * between masked and plain text, or opening a password-policy picker. The constructor stores four
 * untyped references, and onClick casts them to different classes for each mode. A listener built
 * with objects that do not fit its type therefore fails with a ClassCastException only when
 * clicked. In reveal mode a runnable may be posted on the value view after a delay, and every
 * click first removes any pending post of it.
 */
package app.listeners

import android.text.SpannableStringBuilder
import android.view.View
import app.accounts.ui.DispatchRunnable
import db.DebugLogger
import app.customfield.CustomFieldHolder
import app.formvalidation.PersonalAccountsAddFragment
import app.formvalidation.PersonalViewModel
import app.passwordfield.PasswordFieldBinding
import app.spinner.SpinnerBottomSheetFragment
import app.util.AvatarUtils
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.CustomFieldDetail

/**
 * Listener for revealing sensitive field values and managing visibility/spinners.
 */
class FieldRevealListener : View.OnClickListener {
    val context: Any
    val binding: Any
    val viewModel: Any
    val detail: Any
    /**
     * Any value other than TYPE_REVEAL selects the policy-picker branch, which reads context,
     * binding, viewModel and detail as fragment, password binding, view model and field label.
     */
    val type: Int

    companion object {
        const val TYPE_REVEAL = 0
    }

    /**
     * Constructor for value reveal/hiding and for the password policy spinner, selected by [type].
     */
    constructor(type: Int, context: Any, binding: Any, viewModel: Any, detail: Any) : super() {
        this.type = type
        this.context = context
        this.binding = binding
        this.viewModel = viewModel
        this.detail = detail
    }

    override fun onClick(v: View?) {
        when (type) {
            TYPE_REVEAL -> {
                val holder = context as CustomFieldHolder
                val runnable = binding as DispatchRunnable
                val frag = viewModel as AccountDetailsBottomSheet
                val logic = frag.updateCustomFieldValue
                val detail = detail as CustomFieldDetail
                val view = holder.valueView

                // Each click drops a previously posted runnable, so repeated clicks never leave an
                // older delayed post running alongside a new one.
                view.removeCallbacks(runnable)

                if (holder.passwordToggle.showPassword) {
                    logic(holder, false, SpannableStringBuilder("********"))
                } else {
                    logic(holder, true, SpannableStringBuilder(detail.customFieldValue))

                    // The setting is multiplied by 1000 to give milliseconds for postDelayed; for
                    // example, 30 becomes 30000. A setting of 0 gives 0L, and then nothing is
                    // posted.
                    val passwordDisplayTimeout = frag.loginPreferences.passwordDisplayTimeout * 1000L
                    if (passwordDisplayTimeout != 0L) {
                        view.postDelayed(runnable, passwordDisplayTimeout)
                    }
                }
            }
            else -> {
                val frag = context as PersonalAccountsAddFragment
                val binding = binding as PasswordFieldBinding
                val viewModel = viewModel as PersonalViewModel
                val fieldLabel = detail as String

                val fm = frag.childFragmentManager

                // The picker opens only when the check against the child fragment manager reports
                // no SpinnerBottomSheetFragment shown, so taps while one is open do nothing.
                if (!AvatarUtils.isFragmentShown(fm, SpinnerBottomSheetFragment::class)) {
                    binding.passwordInput.requestFocus()

                    val policies = viewModel.passwordPolicies.map { it.policyName }.toTypedArray()
                    val selectedPolicy = viewModel.selectedPolicies[fieldLabel]
                    // The selection is found by policy name. indexOf returns -1 when the label has
                    // no selected policy or its name is not in the list, and that -1 is passed on
                    // as the current selection.
                    val currentSelection = policies.indexOf(selectedPolicy)

                    showPolicyPicker(
                        frag.childFragmentManager,
                        frag.getString(R.string.personal_password_policies_spinner_title),
                        policies.toList(),
                        currentSelection,
                        fieldLabel,
                        null
                    )
                }
            }
        }
    }
}
