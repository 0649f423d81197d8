package app.ui.callback

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * The TOTP set-up's result: a scanned code, which the set-up returns under "qr_data", goes to
 * [onResult]; a cancelled set-up gives nothing.
 */
interface ResultCallback : ActivityResultCallback<ActivityResult> {

    fun onResult(key: Any?)

    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        result.data?.getStringExtra("qr_data")?.let { onResult(it) }
    }
}
