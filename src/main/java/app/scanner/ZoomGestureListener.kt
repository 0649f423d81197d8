package app.scanner

import android.view.ScaleGestureDetector

/**
 * Pinch-to-zoom gesture handler for [ScannerFragment]'s camera preview.
 *
 * Reads the current zoom ratio of the fragment's camera, multiplies it by the gesture's
 * [ScaleGestureDetector.getScaleFactor] and sets the result as the new zoom ratio.
 * The gesture is ignored while the fragment has no camera.
 */
public class ZoomGestureListener(
    public val fragment: ScannerFragment
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    public override fun onScale(detector: ScaleGestureDetector): Boolean {
        val camera = fragment.camera
        if (camera != null) {
            val zoomState = camera.cameraInfo.zoomState
            // The zoom ratio is multiplied, not added. A ratio of 2.0 with a scale factor of 1.1
            // requests 2.2.
            val currentZoomRatio = zoomState.value?.zoomRatio ?: 0f
            val scaleFactor = detector.scaleFactor
            val currentCamera = fragment.camera
            currentCamera!!.cameraControl.setZoomRatio(currentZoomRatio * scaleFactor)
        }
        // Returning true consumes the event even without a camera, so each scale factor is
        // measured from the previous event.
        return true
    }
}
