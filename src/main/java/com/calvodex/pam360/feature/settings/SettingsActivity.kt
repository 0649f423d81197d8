/*
 * Hosts settings pages in one container and picks the first page from the "passphrase_intent_key"
 * extra. That page is a passphrase reset page opened through the presenter, a QR scanner in smart
 * login mode, or a web page. When the scanner reports a Base64 token, the token goes to the login
 * view model. The view model's state LiveData then drives a progress dialog, a retry-or-exit
 * dialog, or finishing the activity. An atomic flag lets only one scan through at a time until
 * Retry resets it.
 */
package com.calvodex.pam360.feature.settings

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import androidx.lifecycle.Observer
import app.login.bindings.LoginViewModel
import presenter.SettingsPresenter
import app.scanner.ScannerFragment
import scanner.ScannerCallback
import scannermode.ScannerMode
import scanresult.ScanResult
import app.ui.fields.ActivitySettingsBinding
import app.util2.matchesRegex
import util.setupTextButton
import app.util2.showToastResource
import app.web.WebFragment

@AndroidEntryPoint
class SettingsActivity :
    Hilt_SettingsActivity(),
    ScannerCallback {

    /**
     * Field-injected by Hilt during super.onCreate, so it can only be used after that call; the
     * reset branch in onCreate relies on this.
     */
    @Inject
    lateinit var settingsPresenter: SettingsPresenter

    private lateinit var binding: ActivitySettingsBinding
    /**
     * Activity-scoped, so its state outlives configuration changes, while the observer is
     * registered again in each onCreate.
     */
    private val viewModel: LoginViewModel by viewModels()
    /**
     * Created on first access and bound to this activity; LOADING shows it, ERROR only hides it,
     * and SUCCESS and EXIT dismiss it.
     */
    val progressDialog by lazy { ProgressDialog(this) }

    /** The progress shows at once, not after its short delay. */
    var skipProgressDelay = false
    private var passphrase: String? = ""
    private var progressShowing = false
    /**
     * Gate for onScanResult: false means the next scan is accepted; true means one has been taken
     * and later results are dropped until Retry clears it.
     */
    private val scanHandled = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings)
        passphrase = intent.getStringExtra("passphrase_intent_key")
        intent.getBooleanExtra("smart_login_shortcut", false)
        intent.removeExtra("smart_login_shortcut")

        // On recreation the fragment manager restores the page that was shown, so the initial page
        // is chosen only on a fresh start.
        if (savedInstanceState != null) {
            progressShowing = savedInstanceState.getBoolean("saved_state_is_progress_showing")
        } else {
            // Any other value, including null when the extra is absent, leaves the container
            // empty.
            when (passphrase) {
                "passphrase_reset" -> settingsPresenter.launchResetPassphraseFragment(binding.container.id)
                "qr_scanner" -> supportFragmentManager.beginTransaction().apply {
                    replace(
                        binding.container.id,
                        ScannerFragment().apply {
                            // The scanner reads this flag; here it is true, whereas the TOTP
                            // configuration screen passes false.
                            arguments = Bundle().apply { putBoolean("is_smart_login", true) }
                        }
                    )
                    commit()
                }
                "privacy_policy" -> supportFragmentManager.beginTransaction().apply {
                    replace(binding.container.id, WebFragment.newInstance("https://www.vendor.example/privacy.html"))
                    commit()
                }
            }
        }

        // Every emitted value is cast to SettingsState, so any other type from the view model
        // would throw ClassCastException here.
        viewModel.loginState.observe(this@SettingsActivity, Observer { state -> handleState(state as SettingsState) })
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackNav()
            }
        })
    }

    private fun handleBackNav() {
        // Up to API 33, back pops one fragment page at a time and finishes only when the stack is
        // empty; on newer versions back always closes the whole screen.
        if (Build.VERSION.SDK_INT <= 33) {
            if (supportFragmentManager.backStackEntryCount == 0) finish()
            else supportFragmentManager.popBackStack()
        }else{
            finish()
        }
    }

    private fun handleState(state: SettingsState) {
        when (state) {
            is SettingsState.IDLE -> {}
            is SettingsState.LOADING -> progressDialog.show()
            is SettingsState.ERROR -> {
                progressDialog.hide()
                stateError()
            }
            is SettingsState.SUCCESS -> {
                progressDialog.dismiss()
                showToastResource(R.string.settings_activity_welcome_success)
                finish()
            }
            is SettingsState.EXIT -> {
                progressDialog.dismiss()
                    // EXIT with isSuccess false leads to the same retry dialog as ERROR, but the
                    // progress dialog is dismissed instead of hidden.
                    if (state.isSuccess) finish()
                    else stateError()


            }
        }
    }

    private fun stateError(){
        // Retry reopens the scan gate and clears the view model state, so the next QR code is
        // processed again; Exit closes the screen.
        val retryDialog = AlertDialog.Builder(this)
            .setTitle(R.string.settings_activity_scan_qr_action)
            .setMessage(R.string.settings_activity_configuration_failed)
            .setPositiveButton(R.string.settings_activity_retry) { dialog, which ->
                dialog.dismiss()
                scanHandled.set(false)
                viewModel.clearState()
            }
            .setNegativeButton(R.string.settings_activity_exit) { dialog, which ->
                dialog.dismiss()
                finish()
            }.show()

        // The button views exist only once the dialog is shown, so styling must come after show();
        // button1 is the positive button and button2 the negative one.
        retryDialog.findViewById<AppCompatButton>(android.R.id.button1)?.let{
            setupTextButton(it)
        }
        retryDialog.findViewById<AppCompatButton>(android.R.id.button2)?.let{
            setupTextButton(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the live dialog visibility under the same key that onCreate reads back into
        // progressShowing.
        outState.putBoolean("saved_state_is_progress_showing", progressDialog.isShowing)
        super.onSaveInstanceState(outState)
    }

    override fun onScanResult(rawValue: ScanResult) {
        val data = rawValue.data
        // compareAndSet checks and claims the gate in one atomic step, so two results arriving
        // together cannot both pass.
        if (scanHandled.compareAndSet(false, true)) {
            // Only Base64-encoded tokens are accepted
            if (data!!.matchesRegex("^[A-Za-z0-9+/]+={0,2}$")) {
                viewModel.processQrToken(data)
            } else {
                // On a rejected code the gate stays set, but the activity closes anyway.
                showToastResource(R.string.settings_activity_invalid_qr_code_error_string)
                finish()
            }
        }
    }

    override fun onScanError(e: Exception) {
    }

    /** The settings pages that the settings rows ask this screen for; it shows only those it has. */
    companion object {
        const val FRAGMENT_SETTINGS_ADVANCE = "advance_settings"
        const val FRAGMENT_SETTINGS_SYNC_INTERVAL = "sync_interval"
        const val FRAGMENT_SETTINGS_TERMS_CONDITIONS = "terms_conditions"
        const val FRAGMENT_SETTINGS_THIRD_PARTY_LIBRARY = "third_party_library"
        const val FRAGMENT_SETTINGS_GPS = "google_play_services"
        const val FRAGMENT_SETTINGS_ABOUT = "about"
        const val FRAGMENT_SETTINGS_FUTURE_FEATURES = "future_features"
        const val FRAGMENT_SETTINGS_STORAGE = "storage"
        const val FRAGMENT_SETTINGS_AUTO_SYNC = "auto_sync"
        const val FRAGMENT_SETTINGS_PRIVACY = "privacy"
    }
    override fun onScannerModeChanged(currentScannerMode: ScannerMode) {}
}
