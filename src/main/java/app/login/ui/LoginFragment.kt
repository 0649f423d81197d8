/*
 * Drives the sign-in screen's flipper through the server, credentials and second-factor steps, all
 * backed by the activity-scoped LoginViewModel. Button handlers validate the fields and call the
 * view model. Its LiveData results come back through observers that swap progress indicators,
 * dialogs and the displayed step. The step is kept in the view model and mapped to a flipper child
 * by enum ordinal, so it survives recreation. A web second factor hands over to DuoAuthFragment,
 * and other successes go to the view model or the hosting LoginActivity. Dialog and resend-timer
 * state are fragment fields that must be released when the view goes.
 */
package app.login.ui

import android.app.Dialog
import android.content.res.ColorStateList
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import app.dialog.AlertDialogHelper
import app.login.LoginStep
import app.login.LoginViewModel
import app.branding.ServerApiHelper
import app.login.databinding.ServerDetailsBinding
import app.result.ApiError
import app.result.ApiLoading
import app.result.NetworkFailure
import app.result.Result2
import app.result.SuccessResult
import app.util.AvatarUtils
import app.util2.getDisplayName
import app.util2.matchesRegex
import app.util2.showShortToast
import app.domain.ui.DomainBottomSheetFragment
import com.calvodex.pam360.R
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.data.model.AuthenticationDetails
import com.calvodex.pam360.data.model.SecondFactor
import com.calvodex.pam360.data.model.ServerDetailsResponse
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.preferences.ServerPreferences
import com.calvodex.pam360.ui.login.LoginActivity
import com.calvodex.pam360.util.NetworkState
import dagger.hilt.android.AndroidEntryPoint
import loginbinding.FragmentLoginBinding
import loginbinding.LoginBindingImpl
import javax.inject.Inject
import javax.net.ssl.SSLException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The sign-in steps: the server, the credentials and the second factor, in
 * one flipper. The server and credentials buttons run the bodies of ClickDispatcher kinds 12 and 13,
 * and the first-factor result runs the body of app.scanner.LoginStateObserver kind 1; those holders
 * stay out of the build, so the bodies were moved here.
 */
@AndroidEntryPoint
class LoginFragment : Hilt_LoginFragment() {

    @Inject
    lateinit var serverPreferences: ServerPreferences

    @Inject
    lateinit var organizationPreferences: OrganizationPreferences

    @Inject
    lateinit var personalPreferences: PersonalPreferences

    @Inject
    lateinit var settingsPreferences: SettingsPreferences

    @Inject
    lateinit var loginPreferences: LoginPreferences

    /**
     * Only its serverUrl is read here: a non-empty URL is what lets a TLS failure offer the
     * certificate prompt.
     */
    @Inject
    lateinit var networkUtil: ServerApiHelper

    lateinit var binding: FragmentLoginBinding

    val viewModel: LoginViewModel by activityViewModels()

    /**
     * Filled in onCreateView before any click can read it; reading this lateinit before then would
     * throw.
     */
    lateinit var editTextMandatoryMessage: String

    /**
     * The one progress dialog on screen at a time. Every path that shows a new one dismisses the
     * old one first, and final states set this to null so a later dismiss does nothing.
     */
    var loadingDialog: Dialog? = null

    /**
     * Created with the fragment, so the same sheet instance is reused each time it is opened.
     */
    val domainBottomSheet = DomainBottomSheetFragment()

    val messageBottomSheet = TermsBottomSheetFragment()

    /** The host that the finished sign-in is reported to. */
    val loginListener: LoginActivity?
        get() = activity as LoginActivity?

    private var resendTimer: CountDownTimer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        editTextMandatoryMessage = getString(R.string.edit_text_mandatory_message)
        binding = FragmentLoginBinding.inflate(inflater, container, false)
        // The credentials layout observes view-model LiveData, so it needs the view lifecycle as
        // its owner, or its bound fields would not update.
        binding.credentialsBinder.setViewModel(viewModel)
        binding.credentialsBinder.lifecycleOwner = viewLifecycleOwner
        binding.loginForm.viewModel = viewModel
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val server = binding.serverDetailsBinder
        // The organization field appears only when the server preferences report multi-tenant
        // support; submitServerDetails skips its checks while it is hidden.
        server.organizationLayout.visibility = if (serverPreferences.isMSPSupported) View.VISIBLE else View.GONE
        server.serverNextButton.setOnClickListener { submitServerDetails(server) }
        binding.credentialsBinder.loginButton.setOnClickListener { submitCredentials(binding.credentialsBinder) }
        binding.credentialsBinder.domainText.setOnClickListener(LoginFragmentClickListener(this, 4))
        binding.changeServerButton.setOnClickListener(LoginFragmentClickListener(this, 1))
        binding.loginForm.secondFactorBackButton.setOnClickListener(LoginFragmentClickListener(this, 2))
        binding.retryBtn.setOnClickListener(LoginFragmentClickListener(this, 3))
        binding.termsButton.setOnClickListener(LoginFragmentClickListener(this, 5))
        binding.privacyButton.setOnClickListener(LoginFragmentClickListener(this, 6))
        binding.logoutButton.setOnClickListener(LoginFragmentClickListener(this, 0))
        // Logout is offered only when a user session is already stored.
        binding.logoutButton.visibility = if (loginPreferences.isLoggedIn) View.VISIBLE else View.GONE
        binding.loginForm.secondFactorSubmitButton.setOnClickListener(SecondFactorClickListener(binding.loginForm, this, 0))
        binding.loginForm.resendButton.setOnClickListener(SecondFactorClickListener(binding.loginForm, this, 1))

        // A saved server URL is filled in, so the server step can be submitted as it is.
        if (serverPreferences.isServerSet) server.serverNameField.setText(serverPreferences.serverUrl)
        // Restores the step the view model last held, so a rotation returns to the same flipper
        // page rather than to the server step.
        showStep(viewModel.loginStep)

        // These observers use viewLifecycleOwner, so delivery stops once the view is destroyed,
        // and the latest value is delivered again when a new view is created.
        viewModel.serverResultLiveData.observe(viewLifecycleOwner) { onServerResult(it) }
        viewModel.authResultLiveData.observe(viewLifecycleOwner) { onAuthResult(it as Result2<*>?) }
        viewModel.domainsLiveData.observe(viewLifecycleOwner) {
            // The domain picker is hidden when the server lists no domains.
            binding.credentialsBinder.domainText.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }
        viewModel.navigationLiveData.observe(viewLifecycleOwner) { onNavigationState(it) }
        viewModel.statusLiveData.observe(viewLifecycleOwner) {
            // A successful status is taken as a finished logout and passed on to the activity.
            if (it == NetworkState.SUCCESS) loginListener?.onLogout()
        }
        // A session that ended (sign-in again after the keep-alive period) is recorded, and the
        // audits stored offline are uploaded, behind progress dialogs.
        viewModel.sessionTerminationLiveData.observe(viewLifecycleOwner) { state ->
            showSyncProgress(state, 0)
            // The offline audit upload starts only after the ended session has been recorded; its
            // progress is then observed on errorLiveData below.
            if (state == NetworkState.SUCCESS) viewModel.syncOfflineAudits()
        }
        viewModel.errorLiveData.observe(viewLifecycleOwner) { state ->
            showSyncProgress(state as NetworkState?, 1)
            if (state == NetworkState.SUCCESS) LoginFragmentAction(this, 3)()
        }
        // Runs only on first creation, not after recreation, so the session is ended once. It also
        // needs a logged-in session that is not already marked as ended.
        if (savedInstanceState == null && requireActivity().intent.getBooleanExtra("intent_re_authenticate", false) &&
            loginPreferences.isLoggedIn && !loginPreferences.isSessionTerminated
        ) {
            viewModel.terminateSession()
        }
        viewModel.resendOtpLiveData.observe(viewLifecycleOwner) {
            // Loading states are ignored; only a final reply is kept, so the running countdown can
            // show it.
            if (it == NetworkState.SUCCESS || it == NetworkState.FAILED) {
                resendReply = it.message
                // A refusal is flagged so that the timer stops overwriting it with the countdown.
                resendFailed = it == NetworkState.FAILED
                updateSecondFactorMessage(it.message, resendFailed)
            }
        }
    }

    override fun onDestroyView() {
        // The timer's callbacks write into binding views, so it must stop before the view goes.
        resendTimer?.cancel()
        super.onDestroyView()
    }

    /** The progress dialog of the session-ended audit (kind 0) or the audit upload (kind 1) while it runs. */
    private fun showSyncProgress(state: NetworkState?, kind: Int) {
        // LoginFragmentAction builds the dialog for the given kind. Any earlier dialog is
        // dismissed first, so none is left on the window. States such as NOTHING leave the current
        // dialog as it is.
        if (state == NetworkState.LOADING) {
            loadingDialog?.dismiss()
            loadingDialog = (LoginFragmentAction(this, kind)() as Dialog).apply { show() }
        } else if (state == NetworkState.SUCCESS || state == NetworkState.FAILED) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    /** Shows one step of the flipper. */
    fun showStep(step: LoginStep) {
        // The flipper's children must stay in LoginStep's declaration order: SERVER_DETAIL is
        // child 0, USER_LOGIN 1 and MFA 2. The step is stored first, so the view model holds it
        // for restoration.
        viewModel.loginStep = step
        binding.loginViewFlipper.displayedChild = step.ordinal
    }

    /** Back from the second factor to the credentials, or from the credentials to the server. */
    fun navigateBack() {
        // Stops the countdown so it does not keep rewriting the hidden second-factor hint. Every
        // step other than MFA falls back to the server step.
        resendTimer?.cancel()
        when (viewModel.loginStep) {
            LoginStep.MFA -> showStep(LoginStep.USER_LOGIN)
            else -> showStep(LoginStep.SERVER_DETAIL)
        }
    }

    /** The credentials step again, as after a reset session. */
    fun updateLoginUi() {
        // Clears a stale password error before the form is shown again.
        binding.credentialsBinder.passwordLayout.error = null
        showStep(LoginStep.USER_LOGIN)
    }

    /** Signs in with what the credentials step holds. */
    fun proceedWithLogin() {
        // Unlike submitCredentials, no field is checked here; the result still arrives through
        // authResultLiveData.
        viewModel.loginWithDomainAuth()
    }

    /** An error of the sign-in calls: the message, then [action] when it is closed. */
    fun handleFailure(message: String?, action: LoginFragmentAction) {
        // The dialog can't be cancelled, so the positive button is the only way out and the action
        // always runs. A null message falls back to a generic text.
        AlertDialogHelper.showAlertDialog(
            requireContext(), message ?: getString(R.string.untraced_error_message),
            isCancelable = false, onPositiveButtonClicked = { _, _ -> action() }
        )
    }

    /** The hint above the second-factor code: a server message, or none. */
    fun updateSecondFactorMessage(message: String?, isError: Boolean) {
        val view = binding.loginForm.secondFactorMessage
        // The first call stores the view's colors before anything is changed, so an error call
        // followed by a normal one restores the original color, not red.
        val colors = defaultMessageColors ?: view.textColors.also { defaultMessageColors = it }
        view.text = message
        if (isError) view.setTextColor(requireContext().getColor(android.R.color.holo_red_dark)) else view.setTextColor(colors)
    }

    /** The hint's own colors, taken before any error color is set. */
    private var defaultMessageColors: ColorStateList? = null

    /** The server's reply to the last resend: a refusal stays in the countdown's place, other replies stand above it. */
    private var resendReply: String? = null
    private var resendFailed = false

    /** Counts down to the time a new code may be asked for; the resend button waits until then. */
    fun startResendTimer() {
        val form = binding.loginForm
        resendTimer?.cancel()
        resendReply = null
        resendFailed = false
        // A time already in the past is clamped to 0, so the timer finishes at once and onFinish
        // decides whether the button is enabled.
        val remaining = viewModel.lastPollTime - System.currentTimeMillis()
        form.resendButton.visibility = View.VISIBLE
        // Stays disabled until onFinish decides whether another resend is allowed.
        form.resendButton.isEnabled = false
        resendTimer = object : CountDownTimer(remaining.coerceAtLeast(0), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The server's reply to a resend stays readable, and the countdown goes on below it.
                val wait = getString(R.string.login_fragment_resend_wait_message, (millisUntilFinished / 1000).toInt() + 1)
                // A refusal is left on screen untouched. Otherwise the reply, if any, sits on a
                // line above the countdown.
                if (!resendFailed) updateSecondFactorMessage(listOfNotNull(resendReply, wait).joinToString("\n"), false)
            }

            override fun onFinish() {
                // Cleared so that a later first-factor result does not restart the timer unless
                // the view model sets the flag again.
                viewModel.isFirstFactorChecked = false
                if (!resendFailed) updateSecondFactorMessage(resendReply, false)
                val maxResends = viewModel.maxLoginAttempts ?: 0
                // A limit of 0, or none, means no cap. With a limit of 3, a retryCount of 2
                // enables the button and a retryCount of 3 keeps it disabled.
                form.resendButton.isEnabled = maxResends == 0 || viewModel.retryCount < maxResends
            }
        }.start()
    }

    private fun onServerResult(result: Result2<ServerDetailsResponse>?) {
        // The next button is disabled while the server is queried, so a second request can't
        // start. The retry button goes once any answer arrives.
        val isLoading = result is ApiLoading
        binding.splashProgressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        binding.serverDetailsBinder.serverNextButton.isEnabled = !isLoading
        if (!isLoading) binding.retryBtn.visibility = View.GONE
        when (result) {
            is SuccessResult -> {
                binding.loginViewFlipper.visibility = View.VISIBLE
                // Only a successful server lookup moves on to the credentials step.
                showStep(LoginStep.USER_LOGIN)
            }
            is ApiError -> AlertDialogHelper.showAlertDialog(
                requireContext(), result.message, onPositiveButtonClicked = DialogClickListener(this, 3),
                onCancelListener = DialogCancelListener(this, 1)
            )
            is NetworkFailure -> if (result.throwable is SSLException && networkUtil.serverUrl.isNotEmpty()) {
                // The certificate that the system refused can be trusted.
                AlertDialogHelper.showAlertDialog(
                    requireContext(), getString(R.string.server_self_sign_certificate_prompt_message),
                    getString(R.string.server_self_sign_certificate_prompt_title), positiveButtonText = getString(R.string.accept_button_text),
                    negativeButtonText = getString(R.string.common_button_text_cancel), onPositiveButtonClicked = DialogClickListener(this, 1),
                    negativeClickListener = DialogClickListener(this, 3), onCancelListener = DialogCancelListener(this, 1)
                )
            } else {
                // The server can't be reached: retry, or sign in offline as the last user.
                val dialog = AlertDialogHelper.createAlertDialog(
                    requireContext(), result.message, positiveButtonText = getString(R.string.common_button_text_retry),
                    onPositiveButtonClicked = DialogClickListener(this, 2), negativeClickListener = DialogClickListener(this, 3),
                    onCancelListener = DialogCancelListener(this, 2)
                )
                // The offline option is added only when LoginPreferences records a logged-in user.
                if (loginPreferences.isLoggedIn) {
                    dialog.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.server_unreachable_offline_login_button_text), DialogClickListener(this, 4))
                }
                dialog.show()
            }
            else -> Unit
        }
    }

    private fun onNavigationState(state: NetworkState?) {
        when (state) {
            NetworkState.LOADING -> {
                loadingDialog?.dismiss()
                loadingDialog = AlertDialogHelper.createProgressDialog(requireContext(), getString(R.string.common_login_progress_message)).apply { show() }
            }
            NetworkState.SUCCESS -> {
                loadingDialog?.dismiss()
                loadingDialog = null
                // Reset to NOTHING because LiveData delivers its last value again; otherwise a
                // recreated view would call onOnlineLogin a second time.
                viewModel.navigationLiveData.value = NetworkState.NOTHING
                loginListener?.onOnlineLogin()
            }
            NetworkState.FAILED, NetworkState.NETWORK_ERROR -> {
                loadingDialog?.dismiss()
                loadingDialog = null
                // Failed and network-error states share one path, showing the state's own message
                // or, if it has none, the generic text.
                handleFailure(state.message, LoginFragmentAction(this, 4))
            }
            else -> Unit
        }
    }

    /** The server step (body of ClickDispatcher kind 12). */
    private fun submitServerDetails(serverBinder: ServerDetailsBinding) {
        // The checks read the fragment's own server binding. serverBinder, the same binding passed
        // in by the click, supplies only the final values.
        val loginFragment = this
        val serverDetailsBinder = loginFragment.binding.serverDetailsBinder
        val serverNameField = serverDetailsBinder.serverNameField
        val organizationField = serverDetailsBinder.organizationField
        val serverNameLayout = serverDetailsBinder.serverNameLayout
        val organizationLayout = serverDetailsBinder.organizationLayout
        // Checks run in order and only the first failure is reported: empty server name,
        // then scheme, then organization. A corrected field's old error goes.
        organizationLayout.error = null
        serverNameLayout.error = null
        // A value of only spaces trims to empty and is reported as mandatory.
        if (serverNameField.text!!.trim().isBlank()) {
            serverNameLayout.isErrorEnabled = true
            serverNameLayout.error = loginFragment.getString(R.string.edit_text_mandatory_message)
        } else if (serverDetailsBinder.serverNameField.text!!.trim().toString().toHttpUrlOrNull()?.scheme != "https") {
            serverNameLayout.isErrorEnabled = true
            serverNameLayout.error = loginFragment.getString(R.string.login_fragment_servername_scheme_error_message)
        } else if (!organizationField.text.isNullOrBlank() || organizationLayout.visibility != View.VISIBLE) {
            // The organization name is only validated while its field is shown
            if (organizationLayout.visibility == View.VISIBLE &&
                !organizationField.text!!.trim().toString().matchesRegex("^[A-Za-z0-9][A-Za-z0-9_-]*[A-Za-z0-9]$")
            ) {
                // The pattern needs at least two characters that start and end with a letter or
                // digit, with '_' or '-' only inside: "org-1" passes, while "a", "-org" and "org_"
                // fail.
                organizationLayout.isErrorEnabled = true
                organizationLayout.error = loginFragment.getString(R.string.login_fragment_org_name_error_message)
                // Returns early, so nothing is stored or requested while the name is invalid.
                return
            }
            serverNameLayout.error = null
            loginFragment.viewModel.loginStep = LoginStep.USER_LOGIN
            // The name is saved to preferences before the request, and the view model reads it
            // back from there. When the field is hidden, its text is stored as it stands.
            loginFragment.organizationPreferences.loggedInOrgUrlName = serverBinder.organizationField.text.toString().trim()
            loginFragment.viewModel.orgUrlName = loginFragment.organizationPreferences.loggedInOrgUrlName
            // The answer comes back through serverResultLiveData to onServerResult.
            loginFragment.viewModel.loadServerDetails(serverBinder.serverNameField.text!!.trim().toString())
        } else {
            // A blank organization is reported as mandatory while its layout is visible.
            organizationLayout.isErrorEnabled = true
            organizationLayout.error = loginFragment.getString(R.string.edit_text_mandatory_message)
        }
    }

    /** The credentials step (body of ClickDispatcher kind 13). */
    private fun submitCredentials(passwordBinder: LoginBindingImpl) {
        val loginFragment = this
        // The user name is checked before the password, so at most one field shows an
        // error per click; a corrected field's old error goes.
        loginFragment.binding.credentialsBinder.usernameLayout.error = null
        loginFragment.binding.credentialsBinder.passwordLayout.error = null
        // Blank means empty or whitespace only, so a user name of two spaces is rejected.
        if (loginFragment.binding.credentialsBinder.usernameInput.text.isNullOrBlank()) {
            AvatarUtils.showError(
                loginFragment.binding.credentialsBinder.usernameLayout,
                loginFragment.editTextMandatoryMessage
            )
        } else if (loginFragment.binding.credentialsBinder.passwordInput.text.isNullOrBlank()) {
            AvatarUtils.showError(
                loginFragment.binding.credentialsBinder.passwordLayout,
                loginFragment.editTextMandatoryMessage
            )
        } else {
            // The keyboard is closed, then the request starts; its outcome arrives in
            // onAuthResult.
            AvatarUtils.hideKeyboard(passwordBinder.passwordInput)
            loginFragment.viewModel.loginWithDomainAuth()
        }
    }

    /** The first factor's result (body of app.scanner.LoginStateObserver kind 1). */
    private fun onAuthResult(value: Result2<*>?) {
        // A null value, as set just before handing over to the web second factor, is ignored.
        value?.let { result ->

            val isLoading = result is ApiLoading

            // Any progress dialog still open is closed once the result is final.
            if (!isLoading) {
                loadingDialog?.dismiss()

                loadingDialog = null
            }

            // The splash progress bar is used only when the sign-in started from the splash flow;
            // otherwise the button's own spinner shows progress.
            binding.splashProgressBar.visibility =
                if (viewModel.isFromSplash && isLoading) View.VISIBLE else View.GONE
            // INVISIBLE keeps the button's space, so the layout does not shift while the spinner
            // takes its place.
            binding.credentialsBinder.loginButton.visibility =
                if (isLoading) View.INVISIBLE else View.VISIBLE
            binding.credentialsBinder.loginProgressBar.visibility =
                if (isLoading) View.VISIBLE else View.GONE

            // Disabling the options and the second-factor form blocks input while a request runs.
            binding.loginOptionsView.isEnabled = !isLoading

            val loginForm = binding.loginForm
            val secondFactorInput = loginForm.secondFactorLayout
            loginForm.formContent.isEnabled = !isLoading

            when (result) {
                is SuccessResult<*> -> {
                    // A success here is expected to carry AuthenticationDetails; the cast throws
                    // for any other data.
                    val details = result.data as AuthenticationDetails
                    if (details.isSecondFactorEnabled) {
                        binding.loginViewFlipper.visibility = View.VISIBLE
                        if (details.secondFactor == SecondFactor.DUO_AUTH) {
                            // Cleared first because the value is shared through the activity.
                            // Otherwise DuoAuthFragment, which observes the same data, and any
                            // view created later would receive this success again.
                            viewModel.authResultLiveData.value = null
                            loginListener?.let { callback ->
                                val activity = callback as LoginActivity
                                val transaction = activity.supportFragmentManager.beginTransaction()
                                // The web second factor replaces this whole fragment in the
                                // activity's container, so this view is destroyed.
                                transaction.replace(
                                    activity.binding.fragmentContainer.id,
                                    DuoAuthFragment(),
                                    null
                                )
                                transaction.commit()
                            }
                        } else {
                            // The hint names the chosen second factor through the string resource
                            // that getDisplayName returns.
                            secondFactorInput.hint = getString(
                                viewModel
                                    .secondFactor
                                    .getDisplayName()
                            )
                            // Helper text stays off unless the NFC branch below sets it; setting
                            // non-empty helper text turns it back on.
                            secondFactorInput.isHelperTextEnabled = false
                            if (details.secondFactor == SecondFactor.YUBIKEY_AUTH) {

                                // YubiKey codes are read over NFC. A device without an adapter,
                                // one with NFC switched off (which also shows a toast) and one
                                // with it on each get their own helper text.
                                if (NfcAdapter.getDefaultAdapter(context) == null) {
                                    secondFactorInput.helperText = resources.getString(
                                        R.string.second_factor_nfc_not_available_helper_text
                                    )

                                } else {
                                    if (!NfcAdapter.getDefaultAdapter(context).isEnabled) {
                                        activity?.showShortToast(
                                            getString(R.string.second_factor_nfc_not_enabled_toast_message)
                                        )
                                        secondFactorInput.helperText = resources.getString(
                                            R.string.second_factor_nfc_not_enabled_helper_text
                                        )

                                    } else {
                                        secondFactorInput.helperText = resources.getString(
                                            R.string.second_factor_nfc_enabled_helper_text
                                        )

                                    }
                                }
                            }

                            // The second-factor page appears for every non-web factor. The resend
                            // countdown starts only when the view model has flagged the first
                            // factor as checked.
                            showStep(LoginStep.MFA)
                            if (viewModel.isFirstFactorChecked) startResendTimer()
                        }
                    } else {
                        // Without a second factor, the details go straight to the view model's
                        // success handling.
                        viewModel.onLoginSuccess(details, false)

                        // only while the fragment is resumed
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            // Foreground dispatch may be disabled only while the activity is
                            // resumed, and calling it otherwise throws, hence the lifecycle check.
                            NfcAdapter.getDefaultAdapter(context)
                                ?.disableForegroundDispatch(requireActivity())
                        }
                    }
                }

                is ApiError -> {
                    // API errors and network failures differ only in the LoginFragmentAction kind
                    // that runs after the alert is closed.
                    handleFailure(
                        result.message,
                        LoginFragmentAction(
                            fragment = this,
                            action = 4,
                        )
                    )
                }

                is NetworkFailure -> {
                    handleFailure(
                        result.message,
                        LoginFragmentAction(
                            fragment = this,
                            action = 5,
                        )
                    )
                }

                else -> Unit
            }
        }
    }
}
