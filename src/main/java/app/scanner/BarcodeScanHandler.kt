/*
 * Decodes QR codes with ZXing's QRCodeReader, from camera frames and, through decode, from any
 * luminance source. When a frame holds a code, the code is outlined on the overlay and its text
 * goes to ScannerFragment.deliver. Errors go to the hosting activity when it is a ScannerCallback.
 */
package app.scanner

import android.graphics.Rect
import androidx.camera.core.ImageProxy
import barcode.DetectedBarcode
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.memobile.scanner_library.graphicview.GraphicOverlay
import scanner.ScannerCallback

/** Decodes QR codes in camera frames with ZXing, marks the found code and hands it on. */
class BarcodeScanHandler(private val fragment: ScannerFragment) {

    fun scanImage(image: ImageProxy, overlay: GraphicOverlay) {
        try {
            val plane = image.planes[0]
            // Only the first plane is read, as luminance; duplicate and rewind read its bytes from
            // the start without moving the frame buffer's own position.
            val buffer = plane.buffer.duplicate().apply { rewind() }
            val luminance = ByteArray(buffer.remaining()).also { buffer.get(it) }
            // The row stride is given as the data width, so any padding past image.width on each
            // row falls outside the crop; when no code is found the method returns, and the
            // finally still runs.
            val result = decode(PlanarYUVLuminanceSource(luminance, plane.rowStride, image.height, 0, 0, image.width, image.height, false)) ?: return
            val xs = result.resultPoints.map { it.x.toInt() }
            val ys = result.resultPoints.map { it.y.toInt() }
            // The box spans the min and max of ZXing's result points, e.g. points (10,20), (50,20)
            // and (10,60) give Rect(10,20,50,60), in frame coordinates.
            overlay.drawer?.barcodeResult = DetectedBarcode(DetectedBarcode.Code(result.text), Rect(xs.min(), ys.min(), xs.max(), ys.max()))
            overlay.postInvalidate()
            fragment.deliver(result.text)
        } finally {
            // The frame is closed on every path, whether a code was found or not.
            image.close()
        }
    }

    fun onError(e: Exception) {
        (fragment.activity as? ScannerCallback)?.onScanError(e)
    }

    companion object {
        /** The QR code in [source], or null when there is none that reads. */
        fun decode(source: LuminanceSource): Result? = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            null
        }
    }
}
