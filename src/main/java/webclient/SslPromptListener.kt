package webclient

import android.content.DialogInterface
import android.webkit.SslErrorHandler
import app.login.ui.SamlLoginFragment
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.remoteSession.RemoteSessionActivity

/**
 * Certificate prompts' buttons: kind 0 trusts the remote session's server for this session and
 * loads the page; kind 1 refuses the SAML page, which shows its error.
 */
class SslPromptListener private constructor(private val kind: Int, private val owner: Any, private val handler: SslErrorHandler?) :
    DialogInterface.OnClickListener {

    constructor(kind: Int, activity: RemoteSessionActivity, handler: SslErrorHandler?) : this(kind, activity as Any, handler)

    constructor(handler: SslErrorHandler?, fragment: SamlLoginFragment) : this(1, fragment, handler)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                (owner as RemoteSessionActivity).certificateTrusted = true
                handler?.proceed()
            }
            else -> {
                handler?.cancel()
                val fragment = owner as SamlLoginFragment
                fragment.setErrorState(fragment.getString(R.string.saml_fragment_ssl_error_alert_message), true)
            }
        }
    }
}
