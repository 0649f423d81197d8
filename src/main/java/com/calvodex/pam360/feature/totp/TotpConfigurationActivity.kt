/*
 * Hosts a scanner fragment that reads a QR code for TOTP setup and returns the decoded text to the
 * calling activity. A scan result is put under "qr_data" with RESULT_OK, and the activity then
 * finishes. Scan errors and scanner mode changes are ignored.
 */
package com.calvodex.pam360.feature.totp

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import dagger.hilt.android.AndroidEntryPoint
import app.scanner.ScannerFragment
import scanner.ScannerCallback
import scannermode.ScannerMode
import scanresult.ScanResult
import totpbinding.ActivityTotpConfigurationBinding
import app.coroutine.ItemClickCallback

@AndroidEntryPoint
class TotpConfigurationActivity :
    Hilt_TotpConfigurationActivity(),
    ScannerCallback {

    private lateinit var binding: ActivityTotpConfigurationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_totp_configuration)

        // Added only on a fresh start; after recreation the fragment manager restores the tagged
        // scanner, so it is not added twice.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(
                    binding.container.id,
                    ScannerFragment().apply { arguments = Bundle().also { it.putBoolean("is_smart_login", false) } },
                    "scanner_fragment_tag"
                )
                commit()
            }
        }

        // Registered in every onCreate; the listener receives the action button and this activity.
        supportFragmentManager.addOnBackStackChangedListener(ItemClickCallback(binding.actionButton, this))
    }

    override fun onScanResult(rawValue: ScanResult) {
        val data = rawValue.data
        val returnIntent = Intent()
        returnIntent.putExtra("qr_data", data)
        // Each result finishes the activity, so the caller receives the first scan's text.
        setResult(RESULT_OK, returnIntent)
        finish()
    }
    override fun onScanError(e: Exception) {}
    override fun onScannerModeChanged(currentScannerMode: ScannerMode) {}
}
