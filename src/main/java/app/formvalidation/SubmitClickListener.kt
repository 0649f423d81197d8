/*
 * Handles clicks for the personal account add form, with the behavior chosen by the actionType
 * fixed at construction: 0 goes back, 1 clears the TOTP setup, 2 starts or re-confirms TOTP
 * configuration, and any other value validates and submits the form. Validation walks the children
 * of the fragment's container in order and marks each mandatory FormInputView or password layout
 * that fails with an error. It reads and updates the fragment's view model state. The form is
 * submitted only when every checked field passes and no password policy check has just been
 * started.
 */
package app.formvalidation

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import app.dialog.AlertDialogHelper
import app.forms.FormInputView
import app.tasks2.TaskRunner
import app.util.AvatarUtils
import com.google.android.material.textfield.TextInputEditText
import com.calvodex.pam360.R
import com.memobile.views.ChipsView
import com.memobile.views.MultiDrawableTextInputLayout

class SubmitClickListener(
    val fragment: PersonalAccountsAddFragment,
    val actionType: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionType) {
            0 -> { // Navigate back
                fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            }
            1 -> {
                // Marks TOTP as not configured but modified, then calls updateTotpStatus so the
                // fragment reflects these flags.
                fragment.viewModel.isTotpConfigured = false
                fragment.viewModel.isTotpModified = true
                fragment.updateTotpStatus()
            }
            2 -> { // Edit TOTP
                // An existing TOTP setup is replaced only after the user confirms the prompt;
                // otherwise configuration is launched directly.
                if (fragment.viewModel.isTotpConfigured) {
                    val context = fragment.requireContext()
                    AlertDialogHelper.showAlertDialog(
                        context, fragment.getString(R.string.totp_manual_details_fragment_totp_reconfiguration_prompt), null, false, null,
                        fragment.getString(R.string.configure_btn_text), null, TotpReconfigureListener(fragment), null, null,
                        null
                    )
                } else {
                    fragment.activityResultLauncher.launch(0)
                }
            }
            else -> { // Handle default action (e.g., form submission)
                fragment.isFirstLoad = true
                var isValid = true
                val parentLayout = fragment.binding.container
                for (child in parentLayout.children) {
                    when {
                        child is FormInputView && child.isMandatory -> {
                            // The checks run in order and only the first one that fails sets a
                            // message; for example, an empty field gets the mandatory message and
                            // a field holding only spaces gets the non-blank message.
                            when {
                                child.inputField.text.isNullOrEmpty() -> {
                                    isValid = false
                                    child.setIsRequired(R.string.edit_text_mandatory_message)
                                }
                                (child.inputField.text?.isBlank() == true) -> {
                                    isValid = false
                                    child.setIsRequired(R.string.non_blank_text_input_box_error_message)
                                }
                                (child.isEmailField && !child.hasValidEmail) -> {
                                    isValid = false
                                    child.setIsRequired(R.string.invalid_email_address_indication_message)
                                }
                            }
                        }
                        else -> {
                            // Only password layouts, recognised by their customPasswordLayout
                            // child, are checked here, and only when the product version supports
                            // password policies.
                            if (fragment.productVersionCompat.isPasswordPolicySupported()
                                && child is ConstraintLayout
                                && (child.findViewById<View>(R.id.customPasswordLayout) != null)) {
                                val customPasswordField: MultiDrawableTextInputLayout =
                                    child.findViewById(R.id.customPasswordLayout)
                                val passwordEditText: TextInputEditText = child.findViewById(R.id.passwordField)
                                // A password layout that has a hint but empty text counts as a
                                // missing required value.
                                if (!customPasswordField.hint.isNullOrEmpty() && (passwordEditText.text?.isEmpty() == true)) {
                                    val errorText = fragment.getString(R.string.edit_text_mandatory_message)
                                    AvatarUtils.showError(customPasswordField, errorText)
                                    isValid = false
                                }
                                if (fragment.generalSettingsPreferences.enforcePersonalPasswordPolicy) {
                                    // If the field already shows an error, the form fails
                                    // immediately. Otherwise, a non-empty password whose stored
                                    // result for this child's tag is not true starts a policy
                                    // check keyed by that tag.
                                    if (!customPasswordField.isErrorEnabled) {
                                        if ((passwordEditText.text?.isNotEmpty() == true) && fragment.viewModel.passwordPolicyResults[child.tag] != true) {
                                            fragment.viewModel.validatePasswordPolicy(
                                                "${child.findViewById<TextInputEditText>(R.id.passwordField).text}",
                                                "${child.findViewById<TextInputEditText>(R.id.passwordPolicyType).text}",
                                                child.tag.toString()
                                            )
                                            isValid = false
                                            // Wait for the policy check before validating the remaining fields
                                            break
                                        }
                                    } else {
                                        isValid = false
                                    }
                                }
                            }
                        }
                    }
                }
                if (isValid) {
                    // Treats the container's last child as the tags layout, so that layout must
                    // stay last in the form.
                    val addTagLayout = fragment.binding.container.children.last()
                    val tagsChipsView: ChipsView = addTagLayout.findViewById(R.id.tagsView)
                    // Appends a comma when current differs from length() before the form is
                    // submitted.
                    if (tagsChipsView.current != tagsChipsView.length()) {
                        tagsChipsView.append(",")
                    }
                    // Submits through submitForm with a TaskRunner bound to this fragment and 1 as
                    // the last argument.
                    PersonalAccountsAddFragment.submitForm(fragment, TaskRunner(fragment), 1)
                }
            }
        }
    }
}
