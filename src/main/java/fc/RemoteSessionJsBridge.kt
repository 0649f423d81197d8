package fc

import android.webkit.JavascriptInterface
import com.calvodex.pam360.ui.remoteSession.RemoteSessionActivity

/** The remote-desktop page's calls into the app ("AndroidRdp"): the session started, or the page closed it. */
class RemoteSessionJsBridge(private val activity: RemoteSessionActivity) {

    @JavascriptInterface
    fun onSessionStarted() {
        enqueueRemoteSessionAudit(activity, "RDP_SESSION_START", activity.intent.getStringExtra("resource_name"), activity.intent.getStringExtra("account_name"))
    }

    @JavascriptInterface
    fun onSessionClosed() {
        activity.runOnUiThread { activity.finish() }
    }
}
