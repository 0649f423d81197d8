package app.login.ui

import ai.ConsentClickListener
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

/**
 * Consent dialog whose accept and reject buttons report back through PrivacyConsentClickListener
 * codes 0 and 1.
 */
class PrivacyPolicyDialogFragment : PersonalAccountsFragment() {

    lateinit var loginPreferences: LoginPreferences

    lateinit var binding: PrivacyPolicyContentBinding

    /**
     * The content view is inflated here, before the dialog is built, so binding is set by the time
     * the dialog exists.
     */
    override fun n0(bundle: Bundle?): Dialog {
        T2 = false
        Y2?.setCancelable(false)

        val context = f0()
        val title = A(R.string.generic_privacy_policy_title)
        val inflater = LayoutInflater.from(f0())
        val contentView = createView(inflater, null)
        // Arguments: context, message, title, positive text, negative text,
        // positive listener, negative listener, custom view, flags
        return AlertDialogHelper
            .buildAlertDialog(
                context,
                null,
                title,
                A(R.string.accept_button_text),
                A(R.string.reject_button_text),
                PrivacyConsentClickListener(this, 0),
                PrivacyConsentClickListener(this, 1),
                contentView,
                12394
            )
            .g()
    }

    /**
     * binding is lateinit, so reading this before createView has run throws
     * UninitializedPropertyAccessException.
     */
    override val rootView: View
        get() {
            return binding.d
        }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val contentBinding = q5.h_2.f(
            inflater,
            R.layout.dialog_privacy_policy_content,
            container,
            false,
            null
        ) as PrivacyPolicyContentBinding
        contentBinding.privacyMessage.apply {
            // The message string carries HTML markup; LinkMovementMethod is what makes its links
            // respond to taps.
            text = Html.fromHtml(
                A(R.string.privacy_policy_consent_dialog_message),
                Html.FROM_HTML_MODE_LEGACY
            )
            movementMethod = LinkMovementMethod.getInstance()
        }
        contentBinding.viewPrivacyPolicyBtn.setOnClickListener(ConsentClickListener(this, 10))
        binding = contentBinding
        return contentBinding.d
    }
}
