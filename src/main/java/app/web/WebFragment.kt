/*
 * Hosts an in-app browser page: a WebView loads the URL passed in the fragment arguments, and the
 * toolbar's menu and navigation icon drive forward, back and reload. Back presses walk the WebView
 * history first; with no history left, the first press shows a toast and sets a flag that a
 * coroutine clears after one second, and a second press within that window is left to the
 * activity. showErrorState swaps the WebView for an error panel, and orientation changes rebuild
 * that panel's constraints in code. On destroy, cookies, cache, history, form data, SSL choices
 * and web storage are cleared before the WebView is destroyed. The Hilt members wrap the
 * fragment's context and must run inject() before getContext() or the inflater hand the wrapper
 * out.
 */
package app.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebStorage

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.MenuProvider
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.appbar.MaterialToolbar
import com.calvodex.pam360.R

import dagger.hilt.internal.Preconditions

import app.databinding.WebFragmentBinding

import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.flags.FragmentGetContextFix

import app.common.BackPressHandler

import di.HiltComponentHolder
import di.ViewModelFactory

import app.util2.showShortToast

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import webclient.MultiScreenWebViewClient

class WebFragment : Fragment(), BackPressHandler, MenuProvider, GeneratedComponentManager<Any> {
    /**
     * Assigned in onCreateView; every other method reads it, so none of them may run before that
     * call, onDestroy included.
     */
    lateinit var binding: WebFragmentBinding

    /**
     * Assigned only when arguments exist; newInstance always sets them, and without arguments the
     * read in onViewCreated throws because the property was never initialised.
     */
    private lateinit var webUrl: String

    var pendingReload = false

    /**
     * True only during the one-second window after a back press that found no WebView history;
     * onBackPressed sets it and its coroutine clears it.
     */
    var closeAlertShown = false

    /** The first back press was made, under the name that its reset reads. */
    var isBackPressedOnce: Boolean
        get() = closeAlertShown
        set(value) {
            // Both property names read and write this one field, so they always agree.
            closeAlertShown = value
        }

    /**
     * Runs inject() here so the context wrapper exists before the inflater or getContext() need
     * it; the injected flag is shared with the Activity overload, so the block after it runs once
     * per instance.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject()
        if (!injected) {
            injected = true
            (generatedComponent() as FragmentInjector)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = WebFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // removeAllCookies runs asynchronously with no callback, and flush then writes the cookie
        // store's current state to storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        binding.webView.clearFormData()
        binding.webView.clearCache(true)
        binding.webView.clearHistory()
        binding.webView.clearSslPreferences()
        WebStorage.getInstance().deleteAllData()
        (binding.webView.parent as? ViewGroup)?.removeView(binding.webView)
        binding.webView.destroy()
        super.onDestroy()
    }

    @SuppressLint("RestrictedApi")
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        // The inflater is cloned around a Hilt context wrapper, so views inflated through it get
        // the wrapped context.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this))
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        if (args != null) {
            webUrl = args.getString("argument_url").toString()
        }

        (binding.toolbar as MaterialToolbar).addMenuProvider(
            this,
            viewLifecycleOwner
        )

        binding.webView.apply {
            // JavaScript and DOM storage are on, pinch zoom works with the on-screen zoom buttons
            // hidden, and file and content URLs are blocked.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.supportZoom()
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            canGoBack()
            clearFormData()
            clearCache(true)
            clearHistory()
            // Both clients receive this fragment as an argument.
            webViewClient = MultiScreenWebViewClient(this@WebFragment, 1)
            webChromeClient = ProgressWebChromeClient(binding, this@WebFragment)
        }

        if (!URLUtil.isValidUrl(webUrl)) {
            webUrl = "https://".plus(webUrl)
        }

        (binding.toolbar as MaterialToolbar).setNavigationOnClickListener {
            // Navigation reuses the back-press logic; only when it returns false does the
            // activity's dispatcher take the press.
            if (!onBackPressed()) {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }

        (binding.toolbar as MaterialToolbar).title = webUrl
        // A restored state already holds the page, so only a fresh start loads the url
        if (savedInstanceState == null) {
            binding.webView.loadUrl(webUrl)
        }

    }

    /**
     * Restores the back/forward list written by onSaveInstanceState; together with the null check
     * in onViewCreated, the page comes either from this restore or from loadUrl, not both.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            binding.webView.restoreState(savedInstanceState)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onSaveInstanceState(outState: Bundle) {
        binding.webView.saveState(outState)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Nothing is inflated here, so both items must already be in the toolbar menu; their
        // enabled state reflects the history at the time of this call.
        menu.findItem(R.id.navForwardBtn).isEnabled = binding.webView.canGoForward()
        menu.findItem(R.id.navBackBtn).isEnabled = binding.webView.canGoBack()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.navForwardBtn -> {
                if (binding.webView.canGoForward()) {
                    // The error panel is hidden first so the page reached through history is
                    // visible.
                    showErrorState(false)
                    binding.webView.goForward()
                }
                true
            }

            R.id.navBackBtn -> {
                if (binding.webView.canGoBack()) {
                    showErrorState(false)
                    binding.webView.goBack()
                }
                true
            }

            R.id.refreshBtn -> {
                binding.webView.reload()
                false
            }
            else -> false
        }
    }

    /**
     * ViewModels requested through this fragment are built by ViewModelFactory from the
     * singletonComponent of the application's generated component.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory((generatedComponent() as HiltComponentHolder).singletonComponent)

    /**
     * Returns true when it handled the press. Example: with history it goes back and returns true;
     * without history the first press shows the toast and returns true, and a second press within
     * one second finds the flag set, skips both branches and returns false.
     */
    override fun onBackPressed(): Boolean {
        var navigatedBack = false
        if (binding.webView.canGoBack()) {
            //reset views when going back to prev site
            showErrorState(false)
            binding.webView.goBack()
            navigatedBack = true
        } else {
            if (!closeAlertShown) {
                closeAlertShown = true
                requireActivity().showShortToast(
                    getString(
                        R.string.web_fragment_back_press_close_alert_message
                    )
                )
                // lifecycleScope cancels this delay if the fragment is destroyed first; otherwise
                // the flag clears after 1000 ms.
                lifecycleScope.launch {
                    delay(1000)
                    closeAlertShown = false
                }
                navigatedBack = true
            } else if (!closeAlertShown) {
                navigatedBack = false
            }
        }
        return navigatedBack
    }

    /**
     * true stops loading, hides the progress bar and the WebView and shows the error image, title
     * and info; false reverses the visibility but leaves the progress bar as it was.
     */
    fun showErrorState(toggle: Boolean, error: WebResourceError? = null) {
        if (toggle) {
            binding.webView.stopLoading()
            binding.webViewProgressBar.isGone = true
        }
        binding.webView.isGone = toggle
        binding.webViewErrorImage.isVisible = toggle
        binding.webViewErrorTitle.isVisible = toggle
        binding.webViewErrorInfoScroll.isVisible = toggle
        if (toggle) {
            (binding.webViewErrorTitle).setText(
                getString(
                    WebErrorType.errorFor(
                        error?.errorCode ?: -1
                    ).titleRes
                )
            )
            // The info text is the general suffix, a blank line, then the message for the same
            // error code.
            binding.webViewErrorInfo.text = getString(R.string.web_resource_generalised_error_suffix)
                .plus(
                    "\n\n"
                ).plus(
                getString(WebErrorType.errorFor(error?.errorCode ?: -1).messageRes)
            )
        }
    }

    /**
     * Called only when the hosting activity handles orientation changes itself; it rewires the
     * error panel for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Cloning the current layout keeps the constraints of every view not reconnected below.
        val cls = ConstraintSet()
        cls.clone(binding.constraintLayout)
        when (newConfig.orientation) {
            // Landscape: the image sits left of a vertical guideline, and the title and info sit
            // to its right.
            Configuration.ORIENTATION_LANDSCAPE -> {

                val image = binding.webViewErrorImage
                val toolbar = binding.toolbar
                val info = binding.webViewErrorInfoScroll
                val title = binding.webViewErrorTitle
                val guideLine = binding.guideline

                cls.connect(image.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                cls.connect(image.id, ConstraintSet.END, guideLine.id, ConstraintSet.START)

                cls.connect(
                    image.id,
                    ConstraintSet.TOP,
                    toolbar.id,
                    ConstraintSet.BOTTOM
                )

                cls.connect(
                    image.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )

                cls.create(guideLine.id, ConstraintSet.VERTICAL_GUIDELINE)
                // The guideline sits at 45% of the width, e.g. 450 px into a 1000 px wide layout.
                cls.setGuidelinePercent(guideLine.id, 0.45f)

                cls.connect(title.id, ConstraintSet.START, guideLine.id, ConstraintSet.END)
                cls.connect(title.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

                cls.connect(title.id, ConstraintSet.TOP, toolbar.id, ConstraintSet.BOTTOM)

                cls.connect(info.id, ConstraintSet.START, guideLine.id, ConstraintSet.START)
                cls.connect(info.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                cls.connect(info.id, ConstraintSet.TOP, title.id, ConstraintSet.BOTTOM)

                cls.connect(
                    info.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            }
            // Portrait: the image sits above a horizontal guideline, and the title and info are
            // stacked below it.
            Configuration.ORIENTATION_PORTRAIT -> {
                val image = binding.webViewErrorImage
                val info = binding.webViewErrorInfoScroll
                val title = binding.webViewErrorTitle
                val guideLine = binding.guideline

                cls.connect(image.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                cls.connect(image.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

                cls.connect(
                    image.id,
                    ConstraintSet.TOP,
                    binding.toolbar.id,
                    ConstraintSet.BOTTOM
                )
                cls.connect(image.id, ConstraintSet.BOTTOM, guideLine.id, ConstraintSet.TOP)

                cls.create(guideLine.id, ConstraintSet.HORIZONTAL_GUIDELINE)
                // The guideline sits at 40% of the height, e.g. 800 px down a 2000 px tall layout.
                cls.setGuidelinePercent(guideLine.id, 0.40f)

                cls.connect(title.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                cls.connect(title.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                cls.connect(
                    title.id,
                    ConstraintSet.TOP,
                    guideLine.id,
                    ConstraintSet.BOTTOM
                )

                cls.connect(info.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                cls.connect(info.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                cls.connect(info.id, ConstraintSet.TOP, title.id, ConstraintSet.BOTTOM)
                cls.connect(
                    info.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            }
            else -> return
        }
        val constraintLayout = binding.constraintLayout
        // The rebuilt set is written onto the layout's children, and requestLayout runs a layout
        // pass so the new positions take effect.
        cls.applyTo(constraintLayout)
        constraintLayout.setConstraintSet(null)
        constraintLayout.requestLayout()
    }

    // * * * * * * * *
    // * Hilt code  *
    // * * * * * * * *

    private var contextWrapper: android.content.ContextWrapper? = null
    /**
     * Holds Hilt's FragmentGetContextFix setting; when true, getContext() returns the wrapper even
     * while the platform context is null.
     */
    private var parentContextReady = false
    private var injected = false

    /**
     * The older Activity overload also runs; checkState throws IllegalStateException if a wrapper
     * already exists for a different activity.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val hiltContext = contextWrapper
        Preconditions.checkState(
            hiltContext == null || FragmentComponentManager.findActivity(
                hiltContext
            ) === activity,
            "onAttach called multiple times with different Context! " +
                    "Hilt Fragments should not be retained."
        )
        inject()
        if (!injected) {
            injected = true
            (generatedComponent() as FragmentInjector)
        }
    }

    override fun getContext(): Context? {
        // Returns null only while the fragment has no platform context and parentContextReady is
        // false; otherwise it makes sure the wrapper exists and returns it.
        return if (super.getContext() == null && !parentContextReady) {
            null
        } else {
            inject()
            contextWrapper
        }
    }

    /**
     * The wrapper is created once and is never cleared, so attaching this instance to a second
     * activity trips the check in onAttach(Activity).
     */
    private fun inject() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            parentContextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    /** The holder of the Application's singleton component, which this fragment's entry point is. */
    override fun generatedComponent(): Any =
        (requireContext().applicationContext as GeneratedComponentManager<*>).generatedComponent()!!

    /**
     * newInstance stores the URL under "argument_url", the key onViewCreated reads back.
     */
    companion object {
        /** The in-app browser page for [url]. */
        fun newInstance(url: String) = WebFragment().apply { arguments = Bundle().apply { putString("argument_url", url) } }
    }
}
