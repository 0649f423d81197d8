package ui.scanner

import android.view.View
import com.memobile.scanner_library.graphicview.GraphicOverlay

/**
 * kind selects the target type: 0 is a GraphicOverlay. (Kinds 1, a PreviewView's, and 2, a
 * carousel's, were library internals that no app code constructs.)
 */
class LayoutChangeHandler(private val target: Any, private val kind: Int) : View.OnLayoutChangeListener {
    /**
     * Called whenever the view's layout changes.
     *
     * Flags the graphic overlay after a layout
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
                overlay.needsUpdate = true
            }
        }
    }
}
