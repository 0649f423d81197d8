/*
 * Shows a remote RDP session in a WebView loaded from the server with a one-time token passed in
 * the launch intent. onCreate reads the intent extras, sets up the WebView and its JavaScript
 * bridge and loads the session page. Back presses and the close button share a two-step exit that
 * first closes the session, then leaves. On destroy the page is told to close and the bridge is
 * removed, and WebView state is kept across recreation through the instance bundle.
 */
package com.calvodex.pam360.ui.remoteSession

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.ServerPreferences
import app.util2.showShortToast
import dagger.hilt.android.AndroidEntryPoint
import fc.CloseRemoteSessionTask
import fc.RemoteSessionJsBridge
import kotlinx.coroutines.launch
import ua.RemoteSessionBinding
import webclient.MultiScreenWebViewClient
import java.util.HashMap

@AndroidEntryPoint
class RemoteSessionActivity : Hilt_RemoteSessionActivity() {

    lateinit var loginPreferences: LoginPreferences
    lateinit var serverPreferences: ServerPreferences
    lateinit var organizationPreferences: OrganizationPreferences

    private var exitPending = false

    /** The first back press was made, under the name that its reset reads. */
    var isBackPressedOnce: Boolean
        get() = exitPending
        set(value) {
            exitPending = value
        }

    lateinit var binding: RemoteSessionBinding

    /** Whether the user trusted the server's certificate in this session; null until asked. */
    var certificateTrusted: Boolean? = null

    /**
     * The first press sets exitPending, shows the exit message and closes the session in the
     * background; only a press made while the flag is set finishes the activity. The close button
     * goes through here too.
     */
    override fun onBackPressed() {
        if (!exitPending) {
            exitPending = true
            showShortToast(getString(R.string.remote_session_activity_exit_message))
            lifecycleScope.launch {
                CloseRemoteSessionTask(this@RemoteSessionActivity).close()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_remote_session)

        // Zero is the platform's landscape orientation value.
        requestedOrientation = DEFAULT_INDEX
        // Each extra is required: a missing one throws before the WebView is set up.
        val otpToken: String = intent.extras!!.getString("ott_key")!!
        val resourceId: String = intent.extras!!.getString("resource_id")!!
        val accountId: String = intent.extras!!.getString("account_id")!!
        val resourceName: String = intent.extras!!.getString("resource_name")!!
        val accountName: String = intent.extras!!.getString("account_name")!!

        // Set up WebView for Secure RDP
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = MultiScreenWebViewClient(this, 0)
        val headersMap = HashMap<String, String>()
        headersMap["ClientType"] = "17"
        // Page scripts reach RemoteSessionJsBridge as AndroidRdp. The URL loaded next carries the
        // resource, account, user, organization and token, and headersMap is sent only with that
        // first request.
        binding.webView.addJavascriptInterface(RemoteSessionJsBridge(this), "AndroidRdp")

        // Add Secure RDP URL to load in WebView
        binding.webView.loadUrl(
            "${serverPreferences.serverUrl}" + "/MRDPMenu.do?PROTOCOL=RDP" +
                    "&resourceId=" + resourceId + "&accountId=" + accountId +
                    "&USERID=" + loginPreferences.userId + "&ORGNAME=" +
                    "${organizationPreferences.orgUrlName}&OTPTOKEN=$otpToken", headersMap
        )

        // Set click listener on Exit Button
        binding.closeButton.setOnClickListener { onBackPressed() }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the page to close its session before the bridge is removed.
        binding.webView.evaluateJavascript("r.close();", null)
        binding.webView.removeJavascriptInterface("AndroidRdp")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Paired with onRestoreInstanceState so the WebView's history survives recreation.
        binding.webView.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        binding.webView.restoreState(savedInstanceState)
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }

}
