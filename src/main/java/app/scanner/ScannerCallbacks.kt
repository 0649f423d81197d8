package app.scanner

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.mlkit.common.MlKitException
import com.calvodex.pam360.R
import kotlinx.coroutines.launch

/**
 * Callbacks for [ScannerFragment].
 *
 * As an [ActivityResultCallback], [kind] selects which launcher result is handled:
 *   - 0: activity result that re-checks and dispatches the pending result.
 *   - 1: permission result that is dispatched as is.
 *   - 2: storage permission result; starts scanning or asks for the permission in a dialog.
 *   - 3: activity result after the settings screen; starts scanning if storage can be read.
 *   - other: picked file `Uri`, scanned in the fragment's lifecycle scope.
 *
 * As an [ImageAnalysis.Analyzer], it sizes the graphic overlay to each camera frame and hands
 * the frame to the fragment's request handler; ML Kit failures go to the error listener.
 */
class InsetsListener(
    val fragment: ScannerFragment,
    val kind: Int
) : ActivityResultCallback<Any?>, ImageAnalysis.Analyzer {

    override fun onActivityResult(result: Any?) {
        when (kind) {
        0 -> {
            // The ActivityResult itself is never read; what gets dispatched comes from the
            // fragment's pending result.
            val result = result as ActivityResult
            fragment.errorListener?.let { fragment.takePendingResult() }
            fragment.dispatchResult(fragment.takePendingResult())
        }
        1 -> {
            val result = result as Boolean
            fragment.errorListener?.run { result.javaClass }
            fragment.dispatchResult(result)
        }
        2 -> {
            val result = result as Boolean
            // Only a grant starts scanning here. A denial shows a dialog, and its buttons decide
            // the next step.
            if (result) {
                fragment.startScanning()
            } else {
                val builderForDialog = MaterialAlertDialogBuilder(fragment.requireContext())
                builderForDialog.setTitle(R.string.mem_scanner_need_storage_permission)
                builderForDialog.setMessage(R.string.mem_scanner_storage_permission_description_read_file)
                builderForDialog.setPositiveButton(R.string.mem_scanner_grant, PermissionDialogClickListener(fragment, 0))
                builderForDialog.setNegativeButton(R.string.mem_scanner_cancel, BooleanCallback(0))
                builderForDialog.show()
            }
        }
        3 -> {
            val result = result as ActivityResult
            // From API 33 the READ_EXTERNAL_STORAGE check is skipped and scanning starts anyway.
            // Below that, the permission must have been granted on the settings screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                fragment.startScanning()
            } else {
                Toast.makeText(fragment.context, R.string.mem_scanner_storage_permission_description_read_file, Toast.LENGTH_LONG).show()
            }
        }
        else -> {
        // A null Uri, as when no file was picked, is ignored.
        val result = result as Uri?
        if (result != null) {
            // The scan runs in the fragment's lifecycle scope, so it is cancelled when the
            // fragment is destroyed.
            fragment.lifecycleScope.launch {
                fragment.scanImageFromUri(result)
            }
        }
        }
        }
    }

    override fun analyze(imageProxy: ImageProxy) {
        val width = imageProxy.width
        val height = imageProxy.height
        val isFrontLens = fragment.lensFacing == CameraSelector.LENS_FACING_FRONT
        val rotationDegrees = imageProxy.imageInfo.rotationDegrees
        // A frame rotated by 90 or 270 degrees has its sides exchanged when upright, so height is
        // passed first. For example, a 640x480 frame at 90 degrees becomes 480, 640.
        if (rotationDegrees != 0 && rotationDegrees != 180) {
            val overlay = fragment.binding.graphicOverlay
            overlay.setImageSize(height, width, isFrontLens)
        } else {
            val overlay = fragment.binding.graphicOverlay
            overlay.setImageSize(width, height, isFrontLens)
        }
        try {
            // With no request handler the frame is not scanned.
            val handler = fragment.requestHandler
            if (handler != null) handler.scanImage(imageProxy, fragment.binding.graphicOverlay) else imageProxy.close()
        } catch (e: MlKitException) {
            fragment.errorListener?.onError(Exception("Failed to process image. Error: " + e.localizedMessage))
        }
    }
}
