/*
 * Routes a click to one of four password-related actions chosen by an integer type. These are
 * sending an account custom field value to the bottom sheet's callback, masking or fetching the
 * account password, sending a resource custom field value to the edit view model's callback, and
 * toggling a personal password input's visibility. The four-argument constructor stores untyped
 * references that onClick casts according to the type. The three-argument constructor fixes the
 * type to TYPE_REVEAL and takes typed arguments. Any type outside the three named constants
 * reaches the visibility toggle.
 */
package app.listeners

import android.text.SpannableStringBuilder
import android.view.View
import app.analytics.AnalyticsTracker
import app.customfield.CustomFieldHolder
import app.formvalidation.PersonalViewModel
import app.passwordfield.PasswordFieldBinding
import com.calvodex.pam360.core.zennonix.RateMe
import com.calvodex.pam360.data.model.AccountDetails
import com.calvodex.pam360.data.model.CustomFieldDetail
import com.calvodex.pam360.data.model.ResourceDetail

/**
 * Consolidated listener for password-related actions in different contexts.
 */
class PasswordActionListener : View.OnClickListener {
    val context: Any
    val customFieldDetail: Any
    val accountDetail: Any
    /**
     * Values 0 to 2 are named. Every other value makes onClick read context, customFieldDetail and
     * accountDetail as view model, field label and binding.
     */
    val type: Int

    companion object {
        const val TYPE_CUSTOM_FIELD = 0
        const val TYPE_REVEAL = 1
        const val TYPE_RESOURCE = 2
    }

    /**
     * Constructor for custom field updates, resource custom field updates and
     * personal password visibility toggles, selected by [type].
     */
    constructor(context: Any, customFieldDetail: Any, accountDetail: Any, type: Int) : super() {
        this.type = type
        this.context = context
        this.customFieldDetail = customFieldDetail
        this.accountDetail = accountDetail
    }

    /**
     * Constructor for revealing the account password.
     */
    constructor(context: AccountDetailsBottomSheet, accountDetail: AccountDetails, customFieldDetail: CustomFieldHolder) : super() {
        // The fields are assigned in a different order from the parameters, but each value lands
        // where the TYPE_REVEAL branch casts it: context as the sheet, accountDetail as the
        // details and customFieldDetail as the holder.
        this.type = TYPE_REVEAL
        this.context = context
        this.accountDetail = accountDetail
        this.customFieldDetail = customFieldDetail
    }

    override fun onClick(v: View?) {
        when (type) {
            TYPE_CUSTOM_FIELD -> {
                val bottomSheet = context as AccountDetailsBottomSheet
                val field = customFieldDetail as CustomFieldDetail
                val details = accountDetail as AccountDetails

                // The resource id keeps its default value
                bottomSheet.callback?.updateCustomField(
                    field.customFieldValue,
                    bottomSheet.accountMeta.accountId,
                    details.passwordId,
                    customFieldColumnName = field.customFieldColumnName
                )
            }
            TYPE_REVEAL -> {
                val bottomSheet = context as AccountDetailsBottomSheet
                val details = accountDetail as AccountDetails
                val holder = customFieldDetail as CustomFieldHolder

                // The event is tracked before the accessibility check, so a click that then does
                // nothing is still counted.
                AnalyticsTracker.trackEvent(RateMe.PASSWORD.name, RateMe::class.java.simpleName, HashMap<String, String>())

                // When isPasswordAccessible returns false, the click has no further effect beyond
                // the tracked event.
                if (bottomSheet.isPasswordAccessible(details)) {
                    if (holder.passwordToggle.showPassword) {
                        bottomSheet.updateCustomFieldValue(holder, false, SpannableStringBuilder("********"))
                    } else {
                        // Masking replaces the text at once. Showing does not read any stored
                        // value here; it sets the state to FETCH and then calls requestPassword.
                        bottomSheet.state = PasswordState.FETCH
                        bottomSheet.requestPassword()
                    }
                }
            }
            TYPE_RESOURCE -> {
                val editViewModel = context as TextInverseBindingListener2
                val field = customFieldDetail as CustomFieldDetail
                val detail = accountDetail as ResourceDetail

                // The account and password ids keep their default values
                editViewModel.callback?.updateCustomField(
                    field.customFieldValue,
                    resourceId = detail.resourceId,
                    customFieldColumnName = field.customFieldColumnName
                )
            }
            else -> {
                val viewModel = context as PersonalViewModel
                val fieldLabel = customFieldDetail as String
                val binding = accountDetail as PasswordFieldBinding

                // A label with no entry in passwordVisibility yields null, and the click then
                // changes neither the toggle nor the input.
                val isShowing = viewModel.passwordVisibility[fieldLabel]

                if (isShowing != null) {
                    if (isShowing) {
                        binding.passwordToggle.showPassword = false
                        binding.passwordInput.inputType = 129 // InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    } else {
                        binding.passwordToggle.showPassword = true
                        binding.passwordInput.inputType = 145 // InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    }

                    // The flag is flipped after the input type is set, so the stored value matches
                    // the mode just applied. For example, true (showing) leads to the password
                    // type and then false is stored.
                    viewModel.passwordVisibility[fieldLabel] = !isShowing
                    binding.passwordInput.requestFocus()
                    // The selection is set to the text length, for example 8 for an
                    // eight-character password, which puts the caret after the last character. The
                    // !! throws if the input's text is null.
                    binding.passwordInput.setSelection(binding.passwordInput.text!!.length)
                }
            }
        }
    }
}
