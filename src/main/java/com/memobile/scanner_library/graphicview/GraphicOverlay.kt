package com.memobile.scanner_library.graphicview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import ui.scanner.OverlayBoundsDrawer

/**
 * The scanner's drawing layer over the camera preview: a plain view that maps the analysed frame's
 * coordinates onto itself (scale [z], offsets [X1]/[Y1], mirrored when [Z1]) and draws [drawer].
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    @JvmField var z = 1f
    @JvmField var X1 = 0f
    @JvmField var Y1 = 0f
    @JvmField var Z1 = false

    /** Set when the mapping must be worked out again: after a layout or a new frame size. */
    @JvmField var a2 = true

    var drawer: OverlayBoundsDrawer? = null
        set(value) { field = value; postInvalidate() }

    private var imageWidth = 0
    private var imageHeight = 0

    /** The size of the frames being analysed, and whether they come from the front lens. */
    fun a(width: Int, height: Int, isFlipped: Boolean) {
        if (width != imageWidth || height != imageHeight || isFlipped != Z1) {
            imageWidth = width
            imageHeight = height
            Z1 = isFlipped
            a2 = true
            postInvalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (a2 && imageWidth > 0 && imageHeight > 0) {
            // The frame fills the view, centred: the larger scale wins and the rest is cut off.
            z = maxOf(width.toFloat() / imageWidth, height.toFloat() / imageHeight)
            X1 = (imageWidth * z - width) / 2
            Y1 = (imageHeight * z - height) / 2
            a2 = false
        }
        drawer?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        a2 = true
    }
}
