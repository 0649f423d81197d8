package webclient

import android.content.DialogInterface
import com.calvodex.pam360.ui.remoteSession.RemoteSessionActivity

/** The remote session's certificate not trusted: it is remembered for this session and the screen closes. */
class UntrustedCertificateListener(private val activity: RemoteSessionActivity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.certificateTrusted = false
        activity.finish()
    }
}
