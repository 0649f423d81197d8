/*
 * Runs the screen where a user sets, resets or confirms a passphrase. onCreate picks a
 * PassphraseMode from the fragment arguments and stored preferences, and that mode then drives the
 * button text, prompt text, submit handling and back-press behaviour. Entered text is compared
 * with the passphrase held in PassphrasePreferences, whose persisted failed-attempt counter gates
 * the submit button and the warnings, while new passphrases go to PassphraseViewModel. Swift login
 * is started from onViewCreated, its results come back through onActivityResult, and a dialog can
 * offer to enable it. Most successful paths end by calling CompletionHandler.complete with the
 * injected PassphraseHelper.
 */
package app.login.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import coil.imageLoader
import coil.load
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.calvodex.pam360.BuildConfig
import com.calvodex.pam360.R
import com.calvodex.pam360.core.zennonix.Offline
import com.calvodex.pam360.util.SwiftLogin
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.PassphrasePreferences
import com.calvodex.pam360.preferences.ServerPreferences
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.databinding.FragmentPassphraseBinding
import dagger.hilt.android.AndroidEntryPoint
import app.analytics.AnalyticsTracker
import app.auth.SecondaryAuthMode
import app.common.BackPressHandler
import app.common.showAlertDialog
import app.core.CompletionHandler
import app.core.SwiftLoginResult
import androidx.core.widget.doAfterTextChanged
import app.files.FileUtil
import app.network.PassphraseStatusCode
import app.network.Status
import app.security.AuthResultHandler
import app.ui.DialogMessageView
import app.util2.dpToPx
import app.util2.fetchSupportedBiometrics
import app.login.PassphraseMode
import app.util2.getFallbackLogo
import app.util2.initialCheckLogo
import app.util2.toSecondaryAuthMode
import com.calvodex.pam360.ui.login.PassphraseViewModel
import app.login.LoginViewModel
import app.branding.ServerApiHelper
import app.login.helper.PassphraseHelper
import app.spinner.SpinnerSelectionListener
import app.swiftlogin.SwiftLoginCompat
import java.io.File
import java.util.HashMap
import javax.inject.Inject

/**
 * Hilt injects the preference stores and helpers below through the generated base class before
 * onCreate uses them. The fragment also receives spinner selections and back presses through the
 * two interfaces.
 */
@AndroidEntryPoint
class PassphraseFragment : Hilt_PassphraseFragment(), BackPressHandler, SpinnerSelectionListener {

    @Inject
    lateinit var loginPreference: LoginPreferences

    @Inject
    lateinit var passphrasePreference: PassphrasePreferences

    @Inject
    lateinit var organizationPreferences: OrganizationPreferences

    @Inject
    lateinit var settingsPreference: SettingsPreferences

    @Inject
    lateinit var serverPreferences: ServerPreferences

    @Inject
    lateinit var networkUtil: ServerApiHelper

    @Inject
    lateinit var rebrandLogoProvider: FileUtil

    @Inject
    lateinit var swiftLoginCompat: SwiftLoginCompat

    @Inject
    lateinit var passphraseHelper: PassphraseHelper

    /**
     * Set in onCreateView and read by onViewCreated and the view helpers, so those helpers must
     * run only after the view exists.
     */
    lateinit var binding: FragmentPassphraseBinding

    /**
     * Scoped to this fragment, so the mode and the prompt flags survive configuration changes.
     */
    val viewModel: PassphraseViewModel by viewModels()

    /**
     * Shared with the hosting activity and only told here that device credentials were verified.
     */
    private val loginViewModel: LoginViewModel by activityViewModels()

    /**
     * Read from resources in onCreate and shown by both entry checks when the passphrase field is
     * blank.
     */
    private lateinit var editTextRequiredMessage: String

    /**
     * Handles two kinds of result: request code 7006, whose OK result carries a passphrase through
     * SwiftLoginResult, and the device-credential requests recognised by AuthResultHandler.
     * Anything else goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 7006) {
            if (resultCode == Activity.RESULT_OK) {
                // Passphrase handed back by the authentication screen
                val passphrase = data?.let { SwiftLoginResult.from(it).passphrase }
                // A successful return clears the failed-attempt count whatever the mode, before
                // the mode decides how to continue.
                passphrasePreference.resetFailedAttempts()
                when (viewModel.mode) {
                    PassphraseMode.INITIATE -> CompletionHandler.complete(passphraseHelper)
                    // The validating modes finish only when the returned passphrase equals the
                    // stored one. A null or different value leaves the screen open with no
                    // message.
                    PassphraseMode.VALIDATE, PassphraseMode.OFFLINE_VALIDATE -> {
                        if (passphrase != null && passphrase == passphrasePreference.passphrase) {
                            if (viewModel.offlineMode) {
                                AnalyticsTracker.addEvent(Offline.LOGIN.name, Offline::class.java.simpleName, HashMap<String, String>())
                            }
                            CompletionHandler.complete(passphraseHelper)
                        }
                    }
                    // Revalidation goes through the helper's proceed path instead of completing
                    // directly.
                    PassphraseMode.REVALIDATE, PassphraseMode.SMART_LOGIN_REVALIDATE -> passphraseHelper.proceed(true)
                    else -> passphraseHelper.fragment.requireActivity().finish()
                }
                return
            }
            // A non-OK result for 7006 goes to the failure handler, and nothing is completed.
            AuthResultHandler.onAuthenticationFailed(requireContext(), resultCode)
            return
        }
        // Completion happens even when the credentials were not verified; only the OK case tells
        // the shared view model.
        if (AuthResultHandler.isAuthenticationRequest(requestCode)) {
            if (resultCode == Activity.RESULT_OK) {
                loginViewModel.onDeviceCredentialVerified()
            }
            CompletionHandler.complete(passphraseHelper)
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editTextRequiredMessage = getString(R.string.edit_text_mandatory_message)
        // Missing arguments or missing keys count as false.
        val resetEvent = arguments?.getBoolean("arg_passphrase_reset_event") ?: false
        val revalidateEvent = arguments?.getBoolean("arg_passphrase_revalidate_event") ?: false
        val forgotEvent = arguments?.getBoolean("arg_passphrase_forgot_event") ?: false
        val forceRevalidateEvent = arguments?.getBoolean("arg_passphrase_smart_login_reauthentication_event") ?: false
        // Priority follows the branch order: the smart-login reauthentication flag wins over
        // reset, revalidate and forgot, and only when no flag is set do offline mode and an
        // existing passphrase decide. For example, reset and revalidate both true gives RESET,
        // while no flags, online, with a passphrase set gives VALIDATE.
        viewModel.mode = when {
            forceRevalidateEvent -> PassphraseMode.SMART_LOGIN_REVALIDATE
            resetEvent -> PassphraseMode.RESET
            revalidateEvent -> PassphraseMode.REVALIDATE
            forgotEvent -> PassphraseMode.FORGOT
            settingsPreference.offlineMode -> PassphraseMode.OFFLINE_VALIDATE
            passphrasePreference.isPassphraseSet -> PassphraseMode.VALIDATE
            else -> PassphraseMode.INITIATE
        }
        // Outside offline mode, a stored count of exactly 5 is lowered to 4 here. onViewCreated
        // then shows the one-try-left warning instead of disabling submit, and swift login can
        // still start.
        if (!viewModel.offlineMode && passphrasePreference.failedAttempts == 5) {
            passphrasePreference.decrementFailedAttempt()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Data binding gets the view model and the fragment so that layout expressions can read
        // them.
        binding = FragmentPassphraseBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        binding.fragment = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A stored logo name equal to the default shows the bundled logo. Any other name means a
        // rebranded logo, read from a local file when one exists and otherwise requested from the
        // server.
        val isPam360Server = serverPreferences.rebrandLogoName == "app_logo.png"
        if (!isPam360Server) {
            val logoFile = File(requireContext().filesDir, "app_logo_1.png")
            if (logoFile.exists()) {
                // Coil shows the fallback logo while loading and if the file cannot be loaded.
                binding.logo.load(logoFile) {
                    placeholder(getFallbackLogo(requireContext(), serverPreferences.isMSPSupported))
                    error(getFallbackLogo(requireContext(), serverPreferences.isMSPSupported))
                }
            } else {
                context?.let {
                    val imageLoader = it.imageLoader
                    // The request sends the organisation name as a header and is tied to the view
                    // lifecycle. It bypasses both the memory and disk caches, so each visit
                    // fetches the server's current logo. Errors are only logged.
                    val request = ImageRequest.Builder(requireContext())
                        .setHeader("orgName", organizationPreferences.loggedInOrgUrlName)
                        .lifecycle(this@PassphraseFragment.viewLifecycleOwner)
                        .data(networkUtil.getLogoUrl(serverPreferences.rebrandLogoName))
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .diskCachePolicy(CachePolicy.DISABLED)
                        .listener(onError = { _, result ->
                            Log.e("PassphraseFragment", "Exception loading rebrand image", result.throwable)
                        })
                        .placeholder(null)
                        .error(null)
                        .fallback(null)
                        .build()
                    imageLoader.enqueue(request)
                }
            }
        } else {
            binding.logo.load(initialCheckLogo(requireContext(), serverPreferences.isMSPSupported))
        }

        // This when has no else branch, so adding a PassphraseMode value needs a branch here.
        // Saving modes get the save label and checking modes get the confirm label.
        binding.submitButton.text = when (viewModel.mode) {
            PassphraseMode.INITIATE, PassphraseMode.FORGOT, PassphraseMode.RESET ->
                getString(R.string.save_button_text)
            PassphraseMode.OFFLINE_VALIDATE, PassphraseMode.VALIDATE, PassphraseMode.REVALIDATE, PassphraseMode.SMART_LOGIN_REVALIDATE ->
                getString(R.string.confirm_button_text)
        }

        // Both fields are checked again on every edit, so the length, same-as-old and mismatch
        // errors update as the user types.
        binding.passphraseField.doAfterTextChanged { validatePassphrase(fromLogin = false) }
        binding.reEnterPassphraseField.doAfterTextChanged { validatePassphrase(fromLogin = false) }

        // The current passphrase (asked when resetting) is checked when the new one is saved.
        binding.currentPassphraseField.doAfterTextChanged { viewModel.currentPassphrase = it.toString() }

        // Modes without a branch keep the layout's default prompt.
        when (viewModel.mode) {
            PassphraseMode.RESET -> binding.promptText.text = getString(R.string.passphrase_fragment_reset_info_text)
            PassphraseMode.INITIATE -> binding.promptText.text = getString(R.string.passphrase_fragment_initiate_info_text)
            PassphraseMode.SMART_LOGIN_REVALIDATE -> binding.promptText.text = getString(R.string.passphrase_fragment_smart_login_info_text)
            PassphraseMode.FORGOT -> binding.promptText.text = ""
            else -> {}
        }

        // Reopens the swift login prompt that was showing before the view was recreated, since
        // showSwiftLoginPrompt keeps this flag set until a button is pressed.
        if (viewModel.shouldDisplayToastMessage) {
            showSwiftLoginPrompt()
        }
        binding.forgotButton.setOnClickListener {
            findNavController().navigate(LoginFragmentDirections.actionForgotPassphrase())
        }

        binding.submitButton.setOnClickListener {
            // The validating modes only check the entered passphrase against the stored one.
            // Every other mode saves the entry as a new passphrase.
            if (viewModel.mode == PassphraseMode.SMART_LOGIN_REVALIDATE || viewModel.mode == PassphraseMode.VALIDATE ||
                viewModel.mode == PassphraseMode.OFFLINE_VALIDATE || viewModel.mode == PassphraseMode.REVALIDATE
            ) {
                // A wrong entry raises the failed count inside checkPassphraseEntry.
                if (checkPassphraseEntry()) {
                    CompletionHandler.complete(passphraseHelper)
                }
            } else if (validatePassphrase(fromLogin = false)) {
                // setUserPassphrase returns a message and a success flag. On success the expiry
                // check follows; otherwise the message is shown as a toast.
                val generatePassphraseResult = viewModel.setUserPassphrase(binding.passphraseField.text.toString())
                if (generatePassphraseResult.second) {
                    viewModel.checkPassphraseExpiry()
                } else {
                    Toast.makeText(requireContext(), generatePassphraseResult.first, Toast.LENGTH_SHORT).show()
                }
            }
        }

        binding.submitButton.setOnLongClickListener(
            object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // Debug builds only: in offline mode the long press clears the failed attempts
                    // and toasts a message, and otherwise it toasts an empty string. Release
                    // builds return false, so the press is not consumed.
                    if (BuildConfig.DEBUG) {
                        var message = ""
                        if (settingsPreference.offlineMode) {
                            message = getString(R.string.rebind_successful_message)
                            passphrasePreference.resetFailedAttempts()
                        }
                        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        return true
                    } else {
                        return false
                    }
                }
            }
        )

        binding.logoutButton.setOnClickListener {
            // Only marks logout as loading here. Completion waits for the logoutStatus observer
            // below to see Success.
            viewModel.logoutStatus.value = Status.Loading()
        }

        // The back button is nullable in the binding, so the listener is attached only where the
        // layout has one.
        binding.backButton?.setOnClickListener {
            onBackPressed()
        }

        // Restores the remaining-attempts warning and, at 5 or more attempts, the disabled submit
        // button.
        if (passphrasePreference.failedAttempts > 0) showFailedAttemptWarning()

        // Swift login is triggered only on fresh creation.
        if (savedInstanceState == null && (!loginPreference.isPamUser || viewModel.offlineMode || viewModel.mode == PassphraseMode.REVALIDATE
                || viewModel.mode == PassphraseMode.OFFLINE_VALIDATE || viewModel.mode == PassphraseMode.SMART_LOGIN_REVALIDATE) && passphrasePreference.failedAttempts < 5
        ) enableSwiftLoginIfNeeded()

        with(viewModel) {
            loginStatus.observe(viewLifecycleOwner, Observer<Status> {
                // Success runs the swift login prompt check before completing.
                if (it is Status.Success) {
                    proceedAfterSwiftLoginCheck()
                } else if (it is Status.Failed) {
                    // Blocked retries disable submit for this view. An expired license replaces
                    // the prompt text only when offline mode is set.
                    if (it.statusCode == PassphraseStatusCode.ALL_RETRIES_BLOCKED) {
                        binding.submitButton.isEnabled = false
                    } else if (it.statusCode == PassphraseStatusCode.LICENSE_EXPIRED && settingsPreference.offlineMode) {
                        binding.promptText.text = it.getText(requireContext())
                    }
                }
            })

            logoutStatus.observe(viewLifecycleOwner, Observer<Status> {
                if (it is Status.Success) {
                    CompletionHandler.complete(passphraseHelper)
                }
            })
        }
    }

    /**
     * Only selections from the swift-login spinner are handled. The position indexes the list from
     * fetchSupportedBiometrics, so the spinner must be filled from that same list in the same
     * order.
     */
    override fun onItemSelected(position: Int, spinnerText: String, requestCode: String) {
        if (requestCode == "spinner_swift_login") {
            swiftLoginCompat.saveLogin(
                fetchSupportedBiometrics()[position].toSecondaryAuthMode(), isDialogApplyButtonClicked = false
            )
        }
    }

    override fun onBackPressed(): Boolean {
        // REVALIDATE sends the user to the home screen, while RESET and smart-login
        // reauthentication close the activity. Returning false leaves the back press to the caller
        // for every other mode.
        return when(viewModel.mode) {
            PassphraseMode.REVALIDATE -> {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                requireContext().startActivity(intent)
                true
            }
            PassphraseMode.RESET, PassphraseMode.SMART_LOGIN_REVALIDATE -> {
                passphraseHelper.fragment.requireActivity().finish()
                true
            }
            else -> false
        }
    }

    /**
     * Checks in order: non-blank, at least 8 characters, different from the stored passphrase
     * unless fromLogin is true, and equal to the re-entered text. The first failure sets its error
     * and returns false. For example, a 3-character entry fails on length, and an 8-character new
     * entry with an empty re-entry fails on mismatch. Both errors are cleared only when every
     * check passes.
     */
    fun validatePassphrase(fromLogin: Boolean): Boolean {
        if (!binding.passphraseField.text.isNullOrBlank()) {
            val password = binding.passphraseField.text
            if (password.toString().length < 8) {
                binding.passwordEditTextLayout.isErrorEnabled = true
                binding.passwordEditTextLayout.error = getString(R.string.passphrase_fragment_passphrase_validation_min_length_error_message)
                return false
            } else if (!fromLogin && (password.toString() == passphrasePreference.passphrase)) {
                binding.passwordEditTextLayout.isErrorEnabled = true
                binding.passwordEditTextLayout.error = getString(R.string.passphrase_fragment_reset_same_as_old_prompt)
                return false
            } else {
                if (binding.reEnterPassphraseField.text.toString() == binding.passphraseField.text.toString()) {
                    binding.passwordEditTextLayout.error = null
                    binding.confirmPasswordEditTextLayout.error = null
                    return true
                } else {
                    binding.confirmPasswordEditTextLayout.isErrorEnabled = true
                    binding.confirmPasswordEditTextLayout.error = getString(R.string.passphrase_fragment_reenter_passphrase_error_message)
                    return false
                }
            }
        } else {
            binding.passwordEditTextLayout.isErrorEnabled = true
            binding.passwordEditTextLayout.error = editTextRequiredMessage
            return false
        }
    }

    /**
     * Shows the enable-swift-login prompt only when swift login is on, the prompt has not been
     * opted out of, no secondary mode is chosen yet, and no prompt is already open. Otherwise it
     * completes straight away.
     */
    internal fun proceedAfterSwiftLoginCheck() {
        if (loginPreference.isSwiftLoginEnable &&
            !passphrasePreference.isSwiftLoginEnablePromptDisabled && swiftLoginCompat.getSecondaryAuthMode(false) == SecondaryAuthMode.NO_SECONDARY_AUTH_MODE_SELECTED && !viewModel.promptSwiftLogin
        ) showSwiftLoginPrompt()
        else CompletionHandler.complete(passphraseHelper)
    }

    /**
     * Reset mode never starts swift login authentication.
     */
    fun enableSwiftLoginIfNeeded() {
        if (viewModel.mode != PassphraseMode.RESET && loginPreference.isSwiftLoginEnable) {
            swiftLoginCompat.startAuthentication(false)
        }
    }

    /**
     * Compares the entry with the stored passphrase for confirmation. Each mismatch raises the
     * persisted failed count by one and refreshes the warning, which at 5 disables submit. A blank
     * field is not counted as an attempt.
     */
    private fun checkPassphraseEntry(): Boolean {
        if (!binding.passphraseField.text.isNullOrBlank()) {
            if (binding.passphraseField.text.toString() == passphrasePreference.passphrase) {
                return true
            } else {
                passphrasePreference.failedAttempts++
                showFailedAttemptWarning()
                return false
            }
        } else {
            binding.passwordEditTextLayout.isErrorEnabled = true
            binding.passwordEditTextLayout.error = editTextRequiredMessage
            return false
        }
    }

    private fun showSwiftLoginPrompt() {
        // Both flags are set before the dialog opens, so a recreated view reopens it and
        // proceedAfterSwiftLoginCheck does not stack a second one. Each button listener clears
        // them again.
        viewModel.promptSwiftLogin = true
        viewModel.shouldDisplayToastMessage = true
        val doNotShowDialogAgainView = DialogMessageView(requireContext())
        doNotShowDialogAgainView.setText(R.string.dialog_do_not_show_message)
        val buttonLayout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // Adds 16dp of padding on every side around the opt-out checkbox view.
            setPadding(context.dpToPx(16).toInt(), context.dpToPx(16).toInt(), context.dpToPx(16).toInt(), context.dpToPx(16).toInt())
            removeAllViews()
            addView(doNotShowDialogAgainView)
        }
        requireContext().showAlertDialog(
            title = getString(R.string.swift_login_enable_prompt),
            canceledOnTouchOutside = false,
            view = if (viewModel.mode == PassphraseMode.RESET) null else buttonLayout,
            positiveButtonText = getString(R.string.common_button_text_not_now),
            negativeButtonText = null,
            positiveButtonListener = {
                if (doNotShowDialogAgainView.isChecked()) {
                    // Once set, this stops proceedAfterSwiftLoginCheck from prompting again.
                    passphrasePreference.isSwiftLoginEnablePromptDisabled = true
                }
                viewModel.promptSwiftLogin = false
                viewModel.shouldDisplayToastMessage = false
                if (loginPreference.isSwiftLoginEnable && viewModel.mode != PassphraseMode.SMART_LOGIN_REVALIDATE) {
                    // With no spinner selection recorded (-1), the passphrase is saved as the
                    // swift login mode. Otherwise the selected biometric entry is saved.
                    swiftLoginCompat.saveLogin(
                        if (viewModel.lastSelectedSwiftLoginPosition == -1) SecondaryAuthMode.PASSPHRASE
                        else fetchSupportedBiometrics()[viewModel.lastSelectedSwiftLoginPosition].toSecondaryAuthMode()
                    )
                    CompletionHandler.complete(passphraseHelper)
                } else CompletionHandler.complete(passphraseHelper)
            },
            neutralButtonListener = {
                if (doNotShowDialogAgainView.isChecked()) {
                    passphrasePreference.isSwiftLoginEnablePromptDisabled = true
                }
                viewModel.promptSwiftLogin = false
                viewModel.shouldDisplayToastMessage = false
                CompletionHandler.complete(passphraseHelper)
            },
        )
    }

    private fun showFailedAttemptWarning() {
        // At 5 or more failed attempts submit is disabled, and outside offline mode the view
        // model's nukeData also runs.
        if (passphrasePreference.failedAttempts >= 5) {
            if (!viewModel.offlineMode) {
                viewModel.nukeData()
            }
            binding.submitButton.isEnabled = false
        }
        binding.passwordEditTextLayout.isErrorEnabled = true
        // The remaining tries are 5 minus the count. For example, a count of 3 leaves 2 and shows
        // the numbered warning, 4 leaves 1 and shows the last-try warning, and 5 leaves 0 and
        // shows the limit message. The offline variants apply when offline mode is set.
        binding.passwordEditTextLayout.error = when (val retriesLeft = 5 - passphrasePreference.failedAttempts) {
            0 -> if (viewModel.offlineMode)
                getString(R.string.passphrase_fragment_unsuccessful_attempt_limit_reached_message_offline)
            else getString(R.string.passphrase_fragment_logging_out_due_to_too_many_failed_attempts)
            1 -> if (viewModel.offlineMode)
                getString(R.string.passphrase_fragment_unsuccessful_attempt_warning_message_offline)
            else getString(R.string.passphrase_fragment_unsuccessful_attempt_warning_message)
            else -> getString(R.string.passphrase_fragment_number_of_attempt_warning_message, retriesLeft)
        }
    }

}
