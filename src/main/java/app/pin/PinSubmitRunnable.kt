/*
 * Runs the PIN dialog's submit step. In mode 0 it passes the PIN and the dialog's mPinParameters
 * to the activity for verification. Otherwise it resets three stored PIN keys and reports the PIN
 * as confirmed. Both paths first disable the PIN field so that no more input arrives while the
 * activity handles the PIN.
 */
package app.pin

import com.zoho.authentication.activities.AuthenticationActivity
import app.util.AppServices
import java.util.HashMap

public class PinSubmitRunnable(
    private val dialog: PinDialogFragment,
    private val pin: String,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            // 0: verify the entered pin, any other mode: accept it as the new pin
            0 -> {
                dialog.mPassword.isEnabled = false
                val callback = dialog.mCallback
                val pinParameters = dialog.mPinParameters
                (callback as AuthenticationActivity).verifyPin(pin, pinParameters)
            }

            else -> {
                dialog.mPassword.isEnabled = false
                val activity = dialog.mCallback as AuthenticationActivity
                val authDatabaseHolder = AppServices.getAuthDatabaseHolder()

                // clear the stored pin failure and lockout state
                val persistenceUtil = activity.persistenceUtil!!
                val map = HashMap<String, String>()
                map["failurePinCountSaveTag"] = ""
                map["failurePinWaitTimeoutSaveTag"] = ""
                map["pinLockoutTimeStampSaveTag"] = ""
                persistenceUtil.save(map)

                activity.onPinConfirmed(pin)
            }
        }
    }
}
