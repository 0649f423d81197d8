/*
 * Gives DuoAuthFragment the second-factor layout's web view, error panel, progress bar and cancel
 * and retry buttons. Each view is found once from the root, and inflate builds the binding through
 * the data binding mapper.
 */
package app.login.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import databinding.PlainBinding
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton

/** The web second factor (layout fragment_duo_auth); it has no variables. */
class DuoAuthFragmentBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val cancelBtn: MaterialButton = root.findViewById(R.id.cancelBtn)
    @JvmField val duoUrlText: TextView = root.findViewById(R.id.duoUrlText)
    @JvmField val duoProgressBar: ProgressBar = root.findViewById(R.id.duoProgressBar)
    /**
     * DuoAuthFragment.setErrorState shows this panel and hides webView, or the reverse, so exactly
     * one of the two is visible after each call.
     */
    @JvmField val errorPanel: LinearLayout = root.findViewById(R.id.errorPanel)
    @JvmField val errorText: TextView = root.findViewById(R.id.errorText)
    @JvmField val retryBtn: MaterialButton = root.findViewById(R.id.retryBtn)
    /**
     * DuoAuthFragment turns on JavaScript and DOM storage here. It loads the view model's
     * pendingOtp only when there is no saved state.
     */
    @JvmField val webView: WebView = root.findViewById(R.id.webView)

    companion object {
        // @JvmStatic lets Java call inflate on the class directly, without going through
        // Companion.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DuoAuthFragmentBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_duo_auth, parent, attachToParent)
    }
}
