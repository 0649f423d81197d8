/*
 * Hosts a scanner fragment and returns the first scan result to the caller. The scanned text goes
 * back under the "qr_data" extra with RESULT_OK, and the activity then finishes. Changes of
 * scanner mode and scan errors are ignored.
 */
package com.calvodex.pam360.ui.totp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.commit
import base.BaseActivity
import com.calvodex.pam360.R
import databinding.TotpConfigurationBinding
import scanbutton.TotpScanButtonListener
import scancallback.ScannerCallback
import scanmode.ScannerMode
import scanner.ScannerFragment
import scanresult.ScanResult

class TotpConfigurationActivity:BaseActivity(), ScannerCallback {

    companion object {
        private const val DEFAULT_VALUE=0
    }

    private lateinit var binding:TotpConfigurationBinding

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        binding=DataBindingUtil.setContentView(this,R.layout.activity_totp_configuration)
        // On recreation the fragment manager restores the scanner fragment itself, so adding it
        // again would stack a second copy.
        if(savedInstanceState==null) {
            supportFragmentManager.commit {
                add(
                    binding.container.id,
                    ScannerFragment().apply { arguments = Bundle() },
                    "scanner_fragment_tag"
                )
            }
        }
        // Added on each creation, because back stack listeners are not restored with the fragment
        // manager's state.
        supportFragmentManager.addOnBackStackChangedListener(TotpScanButtonListener(binding.scanButton,this))
    }

    override fun onScanResult(rawValue:ScanResult) {
        Intent().apply {
            putExtra("qr_data",rawValue.displayValue)
            setResult(Activity.RESULT_OK,this)
        }
        finish()
    }

    override fun onScannerModeChanged(currentScannerMode:ScannerMode) {}

    override fun onScanError(e:Exception) {}

}
