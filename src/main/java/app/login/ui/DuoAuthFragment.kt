package app.login.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.login.LoginViewModel
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.ui.login.LoginActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The web second factor: the server's second-factor page in a web view, until it redirects
 * with the code, which is checked as the second factor. Cancel asks first; an error offers a retry.
 */
@AndroidEntryPoint
class DuoAuthFragment : Hilt_DuoAuthFragment() {

    @Inject
    lateinit var loginPreferences: LoginPreferences

    lateinit var binding: DuoAuthFragmentBinding

    val viewModel: LoginViewModel by activityViewModels()

    val progressDialog: Lazy<Dialog> = lazy { DialogAction(this, 0)() as Dialog }

    /** What the error panel's retry runs. */
    var cancelAction: (() -> Any)? = null

    /** Runs out when the page's time is up. */
    var countDownTimer: CountDownTimer? = null

    /** Set once the page has expired: its links load nothing more. */
    var isNavigationBlocked = false

    val activityListener: LoginActivity?
        get() = activity as LoginActivity?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DuoAuthFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.cancelBtn.setOnClickListener(ActionClickListener(this, 0))
        binding.retryBtn.setOnClickListener(ActionClickListener(this, 1))
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = webclient.MultiScreenWebViewClient(this, 2)
        viewModel.authResultLiveData.observe(viewLifecycleOwner, Observer(LoginStateObserver(this, 0)))
        viewModel.navigationLiveData.observe(viewLifecycleOwner, Observer(LoginStateObserver(this, 1)))
        val untilExpiry = viewModel.lastActivityTime - System.currentTimeMillis()
        if (untilExpiry > 0) {
            countDownTimer = object : CountDownTimer(untilExpiry, untilExpiry) {
                override fun onTick(millisUntilFinished: Long) = Unit

                override fun onFinish() {
                    isNavigationBlocked = true
                    cancelAction = { cancelLogin() }
                    setErrorState(getString(R.string.duo_web_auth_fragment_expired_message), true)
                }
            }.start()
        }
        if (savedInstanceState == null) binding.webView.loadUrl(viewModel.pendingOtp)
    }

    override fun onDestroyView() {
        countDownTimer?.cancel()
        if (progressDialog.isInitialized()) progressDialog.value.dismiss()
        super.onDestroyView()
    }

    /** The error panel with [errorMessage] in place of the page, or the page again. */
    fun setErrorState(errorMessage: String?, isErrorState: Boolean) {
        if (progressDialog.isInitialized()) progressDialog.value.dismiss()
        binding.errorText.text = errorMessage
        binding.errorPanel.visibility = if (isErrorState) View.VISIBLE else View.GONE
        binding.webView.visibility = if (isErrorState) View.GONE else View.VISIBLE
    }

    fun showProgress(message: String) {
        val dialog = progressDialog.value as ProgressDialog
        dialog.setMessage(message)
        dialog.show()
    }

    /** Gives the web second factor up: the sign-in steps again. */
    fun cancelLogin() {
        binding.webView.stopLoading()
        activityListener?.showSteps(false)
    }
}
