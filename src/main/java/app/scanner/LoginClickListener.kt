package app.scanner

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

import s4.a_2

class LoginClickListener(
    private val fragment: ScannerFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            // When a_2.h is true for the camera permission, it is requested again. Otherwise the
            // app's settings page opens, since a direct request is not used.
            0 ->
                if (a_2.h(
                        fragment.d0(),
                        "android.permission.CAMERA"
                    )
                ) {
                    fragment.cameraPermissionLauncher.a("android.permission.CAMERA")
                } else {

                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                        it.data = Uri.fromParts("package", fragment.d0().packageName, null)

                        fragment.cameraSettingsLauncher.a(it)
                    }
                }

            1 -> {
                // The torch toggles only when a camera exists and e2 is present with b.j() true.
                fragment.camera?.let { camera ->
                    if (camera.w.e2 != null &&
                        camera.w.e2!!.b.j()
                    ) {
                        // a current torch state of 0 switches the torch on, any other switches it off
                        val currentTorchState = fragment.camera?.w?.e2?.b?.d()?.d() as Int?
                        if (currentTorchState != null && currentTorchState == 0) {
                            // torchState records the value being requested, set just before the
                            // call.
                            fragment.torchState = 1
                            fragment.camera?.w?.d2?.e(true)
                        } else {
                            fragment.torchState = 0
                            fragment.camera?.w?.d2?.e(false)
                        }
                    }
                }
            }

            else -> {
                fragment.onOptionClick()
            }
        }
    }
}
