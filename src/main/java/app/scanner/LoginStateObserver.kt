package app.scanner

import android.nfc.NfcAdapter
import android.view.View

import androidx.lifecycle.o0_2

import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.SecondFactor
import com.calvodex.pam360.data.model.AuthenticationDetails
import com.calvodex.pam360.ui.login.LoginActivity

import app.login.LoginStep
import app.login.ui.DuoAuthFragment
import app.login.ui.LoginFragment
import app.login.ui.LoginFragmentAction
import telnovan.PersonalAccountsController
import app.result.ApiError
import app.result.ApiLoading
import app.result.NetworkFailure
import app.result.Result2
import app.result.SuccessResult
import app.util2.secondFactorDisplayName
import app.util2.showShortToast

import d6.a_2

import s0.d_2

import v8.n0_2

import w.w_2

/**
 * One observer shared by several owners. kind decides how both owner and value are cast, so each
 * kind must be registered with a matching pair.
 */
class LoginStateObserver(
    private val owner: Any,
    private val kind: Int
) : o0_2<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val owner = owner as ScannerFragment
                val value = value as d_2
                owner.apply {
                    // When canStartCamera() is false, the provider is dropped and not stored.
                    if (canStartCamera()) {
                        cameraProvider = value

                        startCamera()
                    }
                }
            }

            1 -> {
                val owner = owner as LoginFragment
                val value = value as Result2<*>?

                owner.apply {
                    // A null result leaves the whole screen unchanged.
                    value?.let { result ->

                        val isLoading = result is ApiLoading

                        // Any result that is not loading dismisses and clears the dialog, so a
                        // later result never reuses an old one.
                        if (!isLoading) {
                            loadingDialog?.dismiss()

                            loadingDialog = null
                        }

                        // The splash progress bar shows only while loading after arriving from the
                        // splash screen.
                        binding.splashProgressBar.visibility =
                            if (loginViewModel().isFromSplash && isLoading) View.VISIBLE else View.GONE
                        // INVISIBLE instead of GONE keeps the button's space while it is hidden.
                        binding.loginButtonLayout.loginButton.visibility =
                            if (isLoading) View.INVISIBLE else View.VISIBLE
                        binding.loginButtonLayout.loginProgressBar.visibility =
                            if (isLoading) View.VISIBLE else View.GONE

                        binding.loginOptionsView.isEnabled = !isLoading

                        val loginForm = binding.loginForm
                        val secondFactorInput = loginForm.secondFactorInputLayout
                        loginForm.formContent.isEnabled = !isLoading

                        when (result) {
                            is SuccessResult<*> -> {
                                val details = result.data as AuthenticationDetails
                                if (details.isSecondFactorEnabled) {
                                    binding.loginViewFlipper.visibility = View.VISIBLE
                                    if (details.secondFactor == SecondFactor.DUO_AUTH) {
                                        // Duo clears the previous status before its fragment
                                        // replaces the container.
                                        loginViewModel().duoAuthStatus.k(null)
                                        // With no login callback, the Duo step does not navigate
                                        // anywhere.
                                        loginCallback?.let { callback ->
                                            val activity = callback as LoginActivity
                                            val transaction = a_2(activity.w())
                                            transaction.l(
                                                activity.binding.fragmentContainer.id,
                                                DuoAuthFragment(),
                                                null
                                            )
                                            transaction.f()
                                        }
                                    } else {
                                        secondFactorInput.hint = A(
                                            loginViewModel()
                                                .selectedSecondFactor()
                                                .secondFactorDisplayName()
                                        )
                                        secondFactorInput.isHelperTextEnabled = false
                                        if (details.secondFactor == SecondFactor.YUBIKEY_AUTH) {

                                            // With no NFC hardware, only the helper text changes.
                                            // NFC that is present but disabled also gets a toast.
                                            if (NfcAdapter.getDefaultAdapter(s()) == null) {
                                                secondFactorInput.helperText = z().getString(
                                                    R.string.second_factor_nfc_not_available_helper_text
                                                )

                                            } else {
                                                if (!NfcAdapter.getDefaultAdapter(s()).isEnabled) {
                                                    u()?.showShortToast(
                                                        A(R.string.second_factor_nfc_not_enabled_toast_message)
                                                    )
                                                    secondFactorInput.helperText = z().getString(
                                                        R.string.second_factor_nfc_not_enabled_helper_text
                                                    )

                                                } else {
                                                    secondFactorInput.helperText = z().getString(
                                                        R.string.second_factor_nfc_enabled_helper_text
                                                    )

                                                }
                                            }
                                        }

                                        // Every non-Duo second factor ends on the second-factor
                                        // step, whatever the NFC state.
                                        showLoginStep(LoginStep.MFA)
                                    }
                                } else {
                                    // With no second factor, this step counts as complete and is
                                    // reported as a successful second factor.
                                    loginViewModel().onAuthenticated(authDetails = details, secondFactorAuthSuccess = true)

                                    // only while the fragment is resumed
                                    if (c >= 7) {
                                        NfcAdapter.getDefaultAdapter(s())
                                            ?.disableForegroundDispatch(s())
                                    }
                                }
                            }

                            is ApiError -> {
                                // Kind 4 handles API errors and kind 5 handles network failures.
                                // Keep the two apart.
                                handleFailure(
                                    result.t,
                                    LoginFragmentAction(
                                        fragment = this,
                                        kind = 4,
                                    )
                                )
                            }

                            is NetworkFailure -> {
                                handleFailure(
                                    result.t,
                                    LoginFragmentAction(
                                        fragment = this,
                                        kind = 5,
                                    )
                                )
                            }
                        }
                    }
                }
            }

            2 -> {
                val owner = owner as PersonalAccountsController
                val value = value as List<*>

                if (value.isNotEmpty()) {
                    // Only the first request decides the state. A null first item leaves both
                    // views as they were.
                    val lastSyncRequest = value.firstOrNull() as n0_2?

                    if (lastSyncRequest != null) {
                        val ordinal = lastSyncRequest.b.ordinal
                        // the first two states keep the progress shown instead of the button
                        if (ordinal != 0 && ordinal != 1) {
                            owner.binding.makeOfflineBtn.setVisibility(View.VISIBLE)
                            owner.binding.makeOfflineProgress.setVisibility(View.GONE)
                        } else {
                            owner.binding.makeOfflineBtn.setVisibility(View.GONE)
                            owner.binding.makeOfflineProgress.setVisibility(View.VISIBLE)
                        }
                    }
                } else {
                    // An empty list means no request is pending, so the button shows.
                    owner.binding.makeOfflineBtn.setVisibility(View.VISIBLE)
                    owner.binding.makeOfflineProgress.setVisibility(View.GONE)
                }
            }

            else -> {
                (owner as w_2).k(value)
            }
        }
    }
}
