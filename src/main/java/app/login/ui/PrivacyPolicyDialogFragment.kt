/*
 * Shows a non-cancelable privacy policy consent dialog with accept and reject buttons.
 * onCreateDialog gets its content view from createView, which renders the HTML consent message,
 * wires the view-policy button and stores the binding. That view is passed to AlertDialogHelper.
 * Two PrivacyConsentClickListener instances with codes 0 and 1 handle the accept and reject
 * buttons.
 */
package app.login.ui

import ai.ConsentClickListener
import androidx.databinding.DataBindingUtil
import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialog.AlertDialogHelper
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.LoginPreferences
import loginbinding.PrivacyPolicyContentBinding

class PrivacyPolicyDialogFragment : Hilt_PrivacyPolicyDialogFragment() {

    lateinit var loginPreferences: LoginPreferences

    lateinit var binding: PrivacyPolicyContentBinding

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // Both the fragment and any existing dialog are made non-cancelable, so back press or an
        // outside touch cannot skip the consent choice.
        isCancelable = false
        dialog?.setCancelable(false)

        val context = requireContext()
        val title = getString(R.string.generic_privacy_policy_title)
        val inflater = LayoutInflater.from(requireContext())
        // The container is null because the view becomes the dialog's custom view instead of
        // joining a parent here.
        val contentView = createView(inflater, null)
        // Arguments: context, message, title, positive text, negative text,
        // positive listener, negative listener, custom view
        return AlertDialogHelper
            .buildAlertDialog(
                context,
                null,
                title,
                getString(R.string.accept_button_text),
                getString(R.string.reject_button_text),
                PrivacyConsentClickListener(this, 0),
                PrivacyConsentClickListener(this, 1),
                contentView
            )
            .create()
    }

    /**
     * rootView reads the lateinit binding, so it throws if read before createView has run.
     */
    override val rootView: View
        get() {
            return binding.root
        }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val contentBinding = DataBindingUtil.inflate<PrivacyPolicyContentBinding>(
            inflater,
            R.layout.dialog_privacy_policy_content,
            container,
            false
        )
        contentBinding.privacyMessage.apply {
            // FROM_HTML_MODE_LEGACY renders the resource's HTML markup, and LinkMovementMethod
            // makes its links respond to taps.
            text = Html.fromHtml(
                getString(R.string.privacy_policy_consent_dialog_message),
                Html.FROM_HTML_MODE_LEGACY
            )
            movementMethod = LinkMovementMethod.getInstance()
        }
        contentBinding.viewPrivacyPolicyBtn.setOnClickListener(ConsentClickListener(this, 10))
        // The binding is stored only after setup, and each createView call replaces the previous
        // one.
        binding = contentBinding
        return contentBinding.root
    }
}
