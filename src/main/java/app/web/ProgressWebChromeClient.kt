/*
 * Copies each loading-progress value the web view reports, 0 to 100, onto the page's progress bar.
 */
package app.web

import android.webkit.WebChromeClient
import android.webkit.WebView
import app.databinding.WebFragmentBinding

/** The browser page's progress bar follows the page's loading progress. */
class ProgressWebChromeClient(private val binding: WebFragmentBinding, private val fragment: WebFragment) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Skipped once the fragment is detached, when its bar is no longer on screen.
        if (!fragment.isAdded) return
        binding.webViewProgressBar.progress = newProgress
    }
}
