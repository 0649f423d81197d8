/*
 * Collects the SAML sign-in screen's views at construction. These are the back button, the address
 * and message text, the progress bar, the info panel with its retry button, and the page itself.
 * Every lookup happens once, so each id must exist in saml_fragment. webView is only a second name
 * for samlWebView and holds no state of its own.
 */
package loginbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton
import databinding.PlainBinding

/** The SAML sign-in page (layout saml_fragment): the page, its address, progress and the error panel. */
class SamlFragmentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val backBtn: MaterialButton = root.findViewById(R.id.backBtn)
    @JvmField val samlUrlText: TextView = root.findViewById(R.id.samlUrlText)
    @JvmField val messageText: TextView = root.findViewById(R.id.messageText)
    @JvmField val samlProgressBar: ProgressBar = root.findViewById(R.id.samlProgressBar)
    @JvmField val infoIV: ImageView = root.findViewById(R.id.infoIV)
    @JvmField val infoTV: TextView = root.findViewById(R.id.infoTV)
    /**
     * This is looked up under this screen's root, so it is a different view from the sign-in
     * screen's retryBtn.
     */
    @JvmField val retryBtn: MaterialButton = root.findViewById(R.id.retryBtn)
    /**
     * samlWebView and webView always return this same instance.
     */
    @JvmField val samlWebView: WebView = root.findViewById(R.id.samlWebView)

    /** The page, under the name that the reload reads. */
    val webView: WebView get() = samlWebView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SamlFragmentBinding =
            DataBindingUtil.inflate(inflater, R.layout.saml_fragment, parent, attachToParent)
    }
}
