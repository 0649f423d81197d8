/*
 * Binds the in-app browser screen's views, each looked up once from the inflated root: the
 * toolbar, a progress bar, the WebView, and an error image, title and scrollable detail text, plus
 * a guideline used for positioning.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import com.google.android.material.appbar.MaterialToolbar
import databinding.PlainBinding

/** The in-app browser page (layout fragment_web): toolbar, progress, the page, and the error views. */
class WebFragmentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * The root itself is the ConstraintLayout; this cast throws ClassCastException if the layout's
     * top element is any other type.
     */
    @JvmField val constraintLayout: ConstraintLayout = root as ConstraintLayout
    @JvmField val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)
    @JvmField val webViewProgressBar: ProgressBar = root.findViewById(R.id.webViewProgressBar)
    /**
     * The WebView is only found here; its settings, client and loaded page are left to the screen
     * that uses this binding.
     */
    @JvmField val webView: WebView = root.findViewById(R.id.webView)
    @JvmField val webViewErrorImage: ImageView = root.findViewById(R.id.webViewErrorImage)
    @JvmField val webViewErrorTitle: TextView = root.findViewById(R.id.webViewErrorTitle)
    @JvmField val webViewErrorInfoScroll: ScrollView = root.findViewById(R.id.webViewErrorInfoScroll)
    @JvmField val webViewErrorInfo: TextView = root.findViewById(R.id.webViewErrorInfo)
    /**
     * A Guideline is a zero-size helper that other views are constrained to, so moving it at
     * runtime shifts every view tied to it.
     */
    @JvmField val guideline: Guideline = root.findViewById(R.id.guideline)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WebFragmentBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_web, parent, attachToParent)
    }
}
