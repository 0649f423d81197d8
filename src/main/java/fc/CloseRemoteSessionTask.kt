package fc

import com.calvodex.pam360.ui.remoteSession.RemoteSessionActivity

/** Ends the remote session: the page closes its connection and the end is audited. */
class CloseRemoteSessionTask(private val activity: RemoteSessionActivity) {
    suspend fun close() {
        activity.binding.webView.evaluateJavascript("r.close();", null)
        enqueueRemoteSessionAudit(activity, "RDP_SESSION_END", activity.intent.getStringExtra("resource_name"), activity.intent.getStringExtra("account_name"))
    }
}
