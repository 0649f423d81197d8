/*
 * Hosts one settings screen in a single container, chosen by the passphrase intent extra: a QR
 * scanner, a passphrase reset screen, or a web page. The scanner reports results back through the
 * QrScanCallback methods. onQrScanned accepts only the first scan, checks that the token looks
 * like Base64, and passes it to the view model. When the view model posts to resultStatus,
 * dismissProgress clears the progress state. Whether the progress dialog was showing is saved
 * across recreation.
 */
package com.calvodex.pam360.ui.settings

import android.app.ProgressDialog
import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.commit
import base.BackPressHandler
import base.BaseActivity
import com.calvodex.pam360.R
import dagger.hilt.android.AndroidEntryPoint
import qrscanner.QrScannerFragment
import kotlinx.coroutines.Job
import webview.WebViewFragment
import extensions.matchesPattern
import extensions.showToast
import passphrase.PassphraseResetFragment
import databinding.ActivitySettingsBinding
import scanresult.QrScanResult
import scanmode.ScannerMode
import scanner.QrScanCallback
import java.util.concurrent.atomic.AtomicBoolean

@AndroidEntryPoint
class SettingsActivity : BaseActivity(11),
    QrScanCallback {

    companion object {
        internal const val PASSPHRASE_STATE_INTENT_KEY = "passphrase_intent_key"
        internal const val SMART_LOGIN_SHORTCUT_INTENT_KEY = "smart_login_shortcut"
        internal const val IS_PROGRESS_SHOWING_SAVE_STATE_KEY = "saved_state_is_progress_showing"
        internal const val requestCode = 0
        /**
         * Always clears the flag, then either hides the dialog if it is visible or, failing that,
         * cancels the job when one is set.
         */
        private fun dismissProgress(activity: SettingsActivity) {
            activity.progressShowing = false
            if (activity.progressDialog.isShowing) activity.progressDialog.hide()
            else activity.job?.cancel()
        }
    }

    private val viewModel: SettingsViewModel by viewModels()
    private lateinit var binding: ActivitySettingsBinding

    private var passphrase: String? = ""
    private var smartLoginShortcut = false
    private var progressShowing = false
    /**
     * Created lazily on first use, when the activity can already serve as its context.
     */
    private val progressDialog: ProgressDialog by lazy { ProgressDialog(this) }
    /**
     * Guards against repeated scanner callbacks: only the call that flips this from false to true
     * goes on, and nothing in this class resets it.
     */
    private val scanInProgress = AtomicBoolean(false)
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings)
        viewModel.resultStatus.observe(this) { dismissProgress(this) }

        // When the extra is absent this is null, no branch below matches, and the container stays
        // empty.
        passphrase = intent.getStringExtra(PASSPHRASE_STATE_INTENT_KEY)
        smartLoginShortcut = intent.getBooleanExtra(SMART_LOGIN_SHORTCUT_INTENT_KEY, false)

        // Fragments are committed only on first creation; after recreation the fragment manager
        // restores the one already shown.
        if (savedInstanceState != null) {
            progressShowing = savedInstanceState.getBoolean(IS_PROGRESS_SHOWING_SAVE_STATE_KEY)
        } else {
            when (passphrase) {
                "qr_scanner" -> {
                    // This instance is never attached; the scanner below is shown instead
                    QrScannerFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean("smart_login_shortcut", smartLoginShortcut)
                        }
                    }
                    supportFragmentManager.commit {
                        replace(
                            binding.fragmentContainer.id,
                            QrScannerFragment().apply {
                                val infoText: String? = this@SettingsActivity.getString(R.string.qr_scanner_fragment_info_text)
                                arguments = Bundle().apply {
                                    putBoolean("smart_login_shortcut", smartLoginShortcut)
                                    if (infoText != null) {
                                        putString("arg_info_text", infoText)
                                    }
                                }
                            },
                            null
                        )
                    }
                }
                "passphrase_reset" -> supportFragmentManager.commit {
                    replace(
                        binding.fragmentContainer.id,
                        PassphraseResetFragment.newInstance(true),
                        null
                    )
                }
                "privacy_policy" -> supportFragmentManager.commit {
                    replace(
                        binding.fragmentContainer.id,
                        WebViewFragment.newInstance("https://www.company.example/privacy.html"),
                        null
                    )
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves whether the dialog is actually visible, not the progressShowing field.
        outState.putBoolean(IS_PROGRESS_SHOWING_SAVE_STATE_KEY, progressDialog.isShowing)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // The first visible fragment is treated as the screen the user sees.
        val topFragment = supportFragmentManager.fragments.firstOrNull { it.isVisible }
        // The fragment gets the first chance; returning true consumes the back press.
        if (topFragment is BackPressHandler && topFragment.handleBackPress()) return
        // Leaving the scanner closes the whole activity, and super still runs afterwards.
        if (topFragment is QrScannerFragment) finish()
        super.onBackPressed()
    }

    override fun onQrScanned(rawValue: QrScanResult) {
        if (scanInProgress.compareAndSet(false, true)) {
            // Throws if the scan result carries no text.
            val token = rawValue.text!!
            // Only Base64-formatted tokens are accepted
            if (token.matchesPattern("^[A-Za-z0-9+/]+={0,2}$")) {
                viewModel.loginWithQrToken(token)
            } else {
                showToast(R.string.settings_activity_invalid_qr_code_error_string)
                // A rejected code ends the activity, and the scan flag stays set.
                finish()
            }
        }
    }

    override fun onScannerModeChanged(currentScannerMode: ScannerMode) {}

    override fun onError(e: Exception) {}
}
