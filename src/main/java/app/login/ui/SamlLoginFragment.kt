/*
 * Signs the user in through SAML in a WebView and turns the session cookies into stored
 * credentials. On creation the fragment wipes cookies and web storage, and its view then loads a
 * URL built from the server URL and the organization URL name. When a committed page carries an
 * AUTHKEY cookie, the key and any SESSIONID are saved and the view model fetches product details.
 * navigationLiveData then either continues through the activity's LoginListener or shows the error
 * panel. Load errors, statusLiveData and combinedLiveData drive the same progress dialog and error
 * panel.
 */
package app.login.ui

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.ServerPreferences
import com.calvodex.pam360.util.NetworkState
import app.login.LoginViewModel
import app.login.LoginStep
import loginbinding.SamlFragmentBinding
import app.util2.ProductVersionCompat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SamlLoginFragment : Hilt_SamlLoginFragment() {

    lateinit var binding: SamlFragmentBinding

    /**
     * Set in onAttach only if the host context implements LoginListener; otherwise it stays
     * uninitialised, and navigateBack or a successful login throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loginListener: LoginListener

    @Inject
    lateinit var loginPreferences: LoginPreferences

    @Inject
    lateinit var serverPreferences: ServerPreferences

    @Inject
    lateinit var organizationPreferences: OrganizationPreferences

    @Inject
    lateinit var sessionStore: ProductVersionCompat

    /**
     * Scoped to the activity, so this state is shared with anything else that uses the activity's
     * LoginViewModel.
     */
    val viewModel: LoginViewModel by activityViewModels()

    /**
     * Created on first use and cannot be cancelled by back press or an outside touch; only
     * showProgress and hideLoading dismiss it.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(requireContext()).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Computed once on first access, so later changes to the server URL or organization URL name
     * never reach the loaded or retried page.
     */
    private val samlUrl: String by lazy {
        return@lazy "${serverPreferences.serverUrl}${LoginConstants.SAML_AUTHENTICATE_SUFFIX_URL}${organizationPreferences.orgUrlName}"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        (context as? LoginListener)?.let {
            loginListener = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Always remove all cookies during on create
        val cookieManager = CookieManager.getInstance()
        // Clearing here means that any SESSIONID or AUTHKEY read later by extractSessionCookies
        // cannot come from cookies left by an earlier session.
        cookieManager.removeAllCookies(null)
        cookieManager.flush()

        // Clear form data, cache, history and web storage of the WebView
        with(WebView(requireContext())) {
            clearFormData()
            clearCache(true)
            clearHistory()
            WebStorage.getInstance().deleteAllData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SamlFragmentBinding.inflate(
            inflater,
            container,
            false
        )

        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A pair whose first element is an error swaps the WebView for the error panel.
        viewModel.combinedLiveData.observe(
            viewLifecycleOwner,
            Observer {
                val error = (it as? Pair<*, *>)?.first as? Throwable
                setErrorState(error?.message, error != null)
            }
        )

        viewModel.statusLiveData.observe(
            viewLifecycleOwner,
            Observer {
                when (it) {
                    NetworkState.LOADING -> {
                        showProgress(getString(R.string.common_login_progress_message))
                    }
                    else -> {
                        hideLoading()
                    }
                }
            }
        )

        // The user's details lead on as after any online login; a failure shows the error panel.
        viewModel.navigationLiveData.observe(
            viewLifecycleOwner,
            Observer { state ->
                when (state) {
                    NetworkState.LOADING -> showProgress(getString(R.string.common_login_progress_message))
                    NetworkState.SUCCESS -> {
                        hideLoading()
                        // Resetting to NOTHING before navigating stops LiveData from redelivering
                        // SUCCESS, and navigating a second time, when an observer attaches later.
                        viewModel.navigationLiveData.value = NetworkState.NOTHING
                        loginListener.navigateAfterOnlineLogin()
                    }
                    NetworkState.FAILED, NetworkState.NETWORK_ERROR -> setErrorState(state.message, true)
                    else -> Unit
                }
            }
        )

        with(binding.samlWebView) {
            with(settings) {
                javaScriptEnabled = true
                // Enable DOM storage - localStorage and sessionStorage
                domStorageEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                // supportZoom() only reads the current setting and does not turn zoom on.
                supportZoom()
                // Disable accessing files from the WebView
                allowFileAccess = false
                // Disable accessing content URLs from the WebView
                allowContentAccess = false
            }
            // Cookie capture, certificate trust and the error and progress handling live in this client.
            webViewClient = webclient.MultiScreenWebViewClient(this@SamlLoginFragment, 3)
            webChromeClient = MultiScreenWebChromView()
        }

        with(binding) {
            messageText.text = samlUrl

            samlWebView.loadUrl(samlUrl)

            backBtn.setOnClickListener {
                navigateBack()
            }

            retryBtn.setOnClickListener {
                // Retry hides the error panel and shows the WebView again, then reloads the same
                // samlUrl that was cached on first access.
                setErrorState(null, false)
                samlWebView.loadUrl(samlUrl)
            }
        }
    }

    private fun navigateBack() {
        loginListener.gotoStep(LoginStep.SERVER_DETAIL)
    }

    /**
     * Swaps visibility between the WebView and the error views (icon, text and retry button). A
     * null message leaves the earlier text in infoTV, and leaving the error state does not dismiss
     * the progress dialog.
     */
    fun setErrorState(errorMessage: String?, isErrorState: Boolean) {

        if (isErrorState) {
            hideLoading()
        }

        binding.samlWebView.isVisible = !isErrorState
        binding.infoIV.isVisible = isErrorState
        binding.infoTV.isVisible = isErrorState
        binding.retryBtn.isVisible = isErrorState

        if (isErrorState) {
            errorMessage?.let {
                binding.infoTV.text = it
            }
        }
    }

    private fun showProgress(message: String) {
        // The WebView stays hidden after hideLoading; only setErrorState with false makes it
        // visible again.
        binding.samlWebView.isVisible = false
        progressDialog.apply {
            if (isShowing) {
                dismiss()
            }
            setMessage(message)
            show()
        }
    }

    private fun hideLoading() {
        binding.samlWebView.stopLoading()
        progressDialog.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * A WebViewClient that blocks OTC redirection URLs, reads cookies once a page is committed,
     * and sends progress and load errors to the fragment's dialog and error panel.
     */
    inner class MultiScreenWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
            val uri = request.url
            // Returning true makes the WebView skip any URL whose path contains the OTC
            // redirection path; a URL with no path gives false and loads normally.
            return uri?.path?.contains(LoginConstants.SAML_OTC_LOGIN_REDIRECTION_URI_PATH) == true
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            extractSessionCookies(url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            hideLoading()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (viewModel.statusLiveData.value == NetworkState.LOADING) {
                showProgress(getString(R.string.common_login_progress_message))
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)

            // Convert WebResourceError to Exception
            val webException: UnrecognizedServerException = error?.description?.toString()?.let {
                UnrecognizedServerException(errorMessage = it, errorCode = error.errorCode)
            } ?: UnrecognizedServerException()

            // Show the error state
            setErrorState(webException.errorMessage, true)
        }
    }

    fun extractSessionCookies(url: String?) {

        // Cookies are read only while the fragment is resumed and the URL is known; otherwise the
        // call does nothing.
        if (url == null || this@SamlLoginFragment.lifecycle.currentState != Lifecycle.State.RESUMED) {
            return
        }

        val cookieManager = CookieManager.getInstance()
        // getCookie returns null when the URL has no cookies, and then nothing is stored.
        val cookies = cookieManager.getCookie(url)?.split("; ")
        cookies?.let {
            // For example, "SESSIONID=abc; AUTHKEY=k=1" gives the entries SESSIONID to abc and
            // AUTHKEY to k=1.
            val cookieMap = mutableMapOf<String, String>()
            for (cookie in cookies) {
                // Only the first "=" splits, so values may hold "="; a cookie without one is skipped.
                val values = cookie.split("=", limit = 2)
                if (values.size == 2) cookieMap[values[0]] = values[1]
            }

            // Fetch "SESSIONID" and Store it in SharedPref
            cookieMap["SESSIONID"]?.let {
                // SESSIONID is saved whenever it is present, even if no AUTHKEY follows.
                loginPreferences.loginSessionID = it
            }

            // Fetch "AUTHKEY" and Store it in SharedPref
            cookieMap["AUTHKEY"]?.let {
                // Only an AUTHKEY cookie starts the product details request, so each committed
                // page that carries one stores the key again and starts another request.
                loginPreferences.authKey = it

                viewModel.let { loginViewModel ->
                    loginViewModel.viewModelScope.launch(Dispatchers.IO) {
                        loginViewModel.getAboutProduct()
                    }
                }

                showProgress(getString(R.string.common_login_progress_message))
            }
        }
    }

    /**
     * A WebChromeClient with no overrides, so the WebView keeps the default chrome behaviour.
     */
    inner class MultiScreenWebChromView : WebChromeClient()
}
