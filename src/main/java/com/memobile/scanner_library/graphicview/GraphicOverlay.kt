package com.memobile.scanner_library.graphicview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import ui.scanner.OverlayBoundsDrawer

/**
 * The scanner's drawing layer over the camera preview: a plain view that maps the analysed frame's
 * coordinates onto itself (scale [scale], offsets [offsetX]/[offsetY], mirrored when [isFlipped]) and draws [drawer].
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    @JvmField var scale = 1f
    @JvmField var offsetX = 0f
    @JvmField var offsetY = 0f
    @JvmField var isFlipped = false

    /** Set when the mapping must be worked out again: after a layout or a new frame size. */
    @JvmField var needsUpdate = true

    var drawer: OverlayBoundsDrawer? = null
        set(value) { field = value; postInvalidate() }

    private var imageWidth = 0
    private var imageHeight = 0

    /** The size of the frames being analysed, and whether they come from the front lens. */
    fun setImageSize(width: Int, height: Int, flipped: Boolean) {
        if (width != imageWidth || height != imageHeight || flipped != isFlipped) {
            imageWidth = width
            imageHeight = height
            isFlipped = flipped
            needsUpdate = true
            postInvalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (needsUpdate && imageWidth > 0 && imageHeight > 0) {
            // The frame fills the view, centred: the larger scale wins and the rest is cut off.
            scale = maxOf(width.toFloat() / imageWidth, height.toFloat() / imageHeight)
            offsetX = (imageWidth * scale - width) / 2
            offsetY = (imageHeight * scale - height) / 2
            needsUpdate = false
        }
        drawer?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        needsUpdate = true
    }
}
