package barcode

import android.graphics.Rect

/** A code found in a camera frame: its text and its box, in the frame's coordinates. */
class DetectedBarcode(val barcode: Code, val bounds: Rect) {
    class Code(private val text: String?) {
        fun rawValue(): String? = text
    }
}
