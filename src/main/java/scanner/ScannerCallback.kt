package scanner

import scanresult.ScanResult
import scannermode.ScannerMode

/** What the scanner screen tells the activity that hosts it. */
interface ScannerCallback {
    fun onScanResult(rawValue: ScanResult)
    fun onScanError(e: Exception)
    fun onScannerModeChanged(currentScannerMode: ScannerMode)
}
