package ui.scanner

import android.view.View
import androidx.camera.view.PreviewView
import com.google.android.material.carousel.CarouselLayoutManager
import com.memobile.scanner_library.graphicview.GraphicOverlay
import app.util.bd
import tasks.CarouselRelayoutTask

/**
 * kind selects the target type: 0 is a GraphicOverlay, 1 a PreviewView, anything else a
 * CarouselLayoutManager. Any other pairing throws ClassCastException.
 */
class LayoutChangeHandler(private val target: Any, private val kind: Int) : View.OnLayoutChangeListener {
    /**
     * Called whenever the view's layout changes.
     *
     * Depending on the kind, flags the graphic overlay after a layout, refreshes the camera
     * preview or rebuilds the carousel item layout when the view size changes
     *
     * @param v View that changed
     * @param left Left coordinate after layout
     * @param top Top coordinate after layout
     * @param right Right coordinate after layout
     * @param bottom Bottom coordinate after layout
     */
    override fun onLayoutChange(
        v: View?,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        when (kind) {
            // Set on every layout pass, including ones where the size is unchanged.
            0 -> {
                val overlay = target as GraphicOverlay
                overlay.a2 = true
            }
            1 -> {
                val preview = target as PreviewView
                // Only size is compared, so a view that moves without resizing is ignored.
                val widthChanged = (right - left) != (oldRight - oldLeft)
                val heightChanged = (bottom - top) != (oldBottom - oldTop)
                if (widthChanged || heightChanged) {
                    preview.a()
                    bd.a()
                    preview.getViewPort()
                }
            }
            else -> {
                val layoutManager = target as CarouselLayoutManager
                val widthChanged = (right - left) != (oldRight - oldLeft)
                val heightChanged = (bottom - top) != (oldBottom - oldTop)
                if (widthChanged || heightChanged) {
                    // Posting delays the relayout until after the current layout pass. v must be
                    // non-null here.
                    v!!.post(CarouselRelayoutTask(layoutManager, 20))
                }
            }
        }
    }
}
