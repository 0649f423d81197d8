/*
 * Handles clicks on a TOTP custom field, either toggling its visibility or copying its value. The
 * two constructors take the same parameter types in swapped order, and that order alone decides
 * which action the listener performs. Hiding masks the value, cancels the view model's TOTP job
 * and posts an IdleResult. Showing starts a fetch unless the offline-mode check returns true.
 */
package app.listeners

import android.text.SpannableStringBuilder
import android.view.View
import app.customfield.CustomFieldHolder
import app.result.IdleResult
import app.util.AvatarUtils
import com.calvodex.pam360.R

/**
 * Listener for handling TOTP field visibility toggle and clipboard copy actions.
 */
class TotpToggleListener : View.OnClickListener {
    val fragment: AccountDetailsBottomSheet
    val binding: CustomFieldHolder
    val type: Int

    companion object {
        const val TYPE_TOGGLE = 0
        const val TYPE_COPY = 1
    }

    /**
     * Constructor for visibility toggle.
     */
    constructor(binding: CustomFieldHolder, fragment: AccountDetailsBottomSheet) {
        this.fragment = fragment
        this.binding = binding
        this.type = TYPE_TOGGLE
    }

    /**
     * Constructor for clipboard copy.
     */
    constructor(fragment: AccountDetailsBottomSheet, binding: CustomFieldHolder) {
        this.fragment = fragment
        this.binding = binding
        this.type = TYPE_COPY
    }

    override fun onClick(v: View?) {
        when (type) {
            TYPE_TOGGLE -> {
                val holder = binding
                val frag = fragment
                val passwordToggle = holder.passwordToggle
                val valueView = holder.valueView

                if (passwordToggle.showPassword) {
                    // Clearing the animation and resetting the primary text color restore the
                    // plain look before the value is masked.
                    valueView.clearAnimation()
                    valueView.setTextColor(AvatarUtils.getPrimaryTextColor(frag.requireContext()))
                    frag.updateCustomFieldValue(holder, false, SpannableStringBuilder("********"))
                    val viewModel = frag.getViewModel()
                    viewModel.totpJob?.cancel(null)
                    viewModel.totpResult.post(IdleResult())
                } else {
                    // checkOfflineMode receives the offline prompt text; when it returns true, no
                    // fetch is started.
                    if (!frag.checkOfflineMode(frag.getString(R.string.accounts_detail_bottom_sheet_fragment_totp_show_offline_prompt))) {
                        frag.getViewModel().fetchTotp()
                    }
                }
            }
            TYPE_COPY -> {
                val holder = binding
                val context = fragment.requireContext()
                // The text to copy comes from the input field, while the value view's displayed
                // text is passed as the second argument.
                val freshTotp = holder.inputField.text.toString()
                AvatarUtils.copyToClipboard(context, freshTotp, holder.valueView.text.toString())
            }
        }
    }
}
