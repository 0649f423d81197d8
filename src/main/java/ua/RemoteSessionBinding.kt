package ua

import android.view.View
import android.webkit.WebView
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton
import databinding.PlainBinding

/** The remote-desktop screen (layout activity_remote_session): the session's page and the exit button. */
class RemoteSessionBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val webView: WebView = root.findViewById(R.id.webView)
    @JvmField val closeButton: MaterialButton = root.findViewById(R.id.closeButton)
}
