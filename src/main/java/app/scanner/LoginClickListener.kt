/*
 * Handles three kinds of clicks for a ScannerFragment, picked by kind: asking again for the camera
 * permission, toggling the torch, and passing any other kind to onOptionClick.
 */
package app.scanner

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

import androidx.core.app.ActivityCompat

class LoginClickListener(
    private val fragment: ScannerFragment,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            // When the system still allows a rationale, the permission is requested again through
            // the fragment's launcher; otherwise the app's details page in system settings is
            // opened, so the user can grant the camera permission there.
            0 ->
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        fragment.requireActivity(),
                        "android.permission.CAMERA"
                    )
                ) {
                    fragment.cameraPermissionLauncher.launch("android.permission.CAMERA")
                } else {

                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                        it.data = Uri.fromParts("package", fragment.requireActivity().packageName, null)

                        fragment.cameraSettingsLauncher.launch(it)
                    }
                }

            1 -> {
                // The torch toggles only when a camera exists and has a flash unit.
                fragment.camera?.let { camera ->
                    if (camera.cameraInfo.hasFlashUnit()) {
                        // a current torch state of 0 switches the torch on, any other switches it off
                        val currentTorchState = fragment.camera?.cameraInfo?.torchState?.value
                        // A null torch state counts as not 0, so it takes the off branch; the
                        // fragment's torchState is updated alongside each enableTorch request.
                        if (currentTorchState != null && currentTorchState == 0) {
                            fragment.torchState = 1
                            fragment.camera?.cameraControl?.enableTorch(true)
                        } else {
                            fragment.torchState = 0
                            fragment.camera?.cameraControl?.enableTorch(false)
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
