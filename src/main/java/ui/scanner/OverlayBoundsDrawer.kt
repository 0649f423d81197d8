package ui.scanner

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import barcode.DetectedBarcode
import com.calvodex.pam360.R
import com.memobile.scanner_library.graphicview.GraphicOverlay
import kotlin.math.max
import kotlin.math.min

/**
 * bounds may be null only while barcodeResult is set, because draw dereferences it with !!
 * otherwise.
 */
class OverlayBoundsDrawer(private val graphicOverlay: GraphicOverlay,
                          private val bounds: Rect?
) {

    /**
     * While this is non-null, draw shows only the detected code box and label, not the guide
     * rectangle or dim overlay.
     */
    var barcodeResult: DetectedBarcode? = null

    /**
     * When enabled, the overlay dims the screen except for the scanner bounds.
     *
     * This makes the scanning area clearly visible while darkening other regions.
     */
    var isOverlayMode = false

    // Paint used to draw the scanner rectangle border
    private val strokePaint = Paint()

    // Solid overlay fill color covering the entire preview
    private val fillPaint = Paint()

    // Used with PorterDuff.CLEAR to "punch" a transparent hole
    // into the overlay so the inside region stays visible
    private val clearPaint = Paint()

    // Background used behind the label of the scanned code
    private val labelBackgroundPaint = Paint()

    // Text that displays the decoded barcode value
    private val labelTextPaint = Paint()

    init {
        // The overlay color is resolved once, at construction.
        val overlayBgColor = graphicOverlay.context.applicationContext.resources.getColor(R.color.qr_code_outer_boundary_color)
        strokePaint.apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 4f
        }
        labelBackgroundPaint.apply {
            color = Color.WHITE
            textSize = 54f
        }
        labelTextPaint.apply {
            color = Color.BLACK
            style = Paint.Style.FILL
            textSize = 54f
        }
        fillPaint.color = overlayBgColor
        clearPaint.apply {
            isAntiAlias = true
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        // postInvalidate may be called off the UI thread; it schedules a redraw with the new
        // paints.
        graphicOverlay.postInvalidate()
    }

    /**
     * Draws the scanner overlay UI on the canvas.
     *
     * When a barcode is detected:
     *  - draw rectangle around the barcode
     *  - display barcode value as text
     *
     * Otherwise:
     *  - optionally draw a dim overlay outside the scan region
     *  - draw the scanner guide rectangle
     */
    fun draw(canvas: Canvas) {
        // Copying to a local allows the smart cast and keeps one result for the whole frame.
        val result = barcodeResult
        if (result != null)
        {
            val barcode = result.barcode
            val displayRect = RectF(result.bounds)
            // Mirroring may swap the horizontal edges, so keep them ordered
            val mappedLeft = mapX(displayRect.left)
            val mappedRight = mapX(displayRect.right)
            displayRect.left = min(mappedLeft, mappedRight)
            displayRect.right = max(mappedLeft, mappedRight)
            // Vertical coordinates are never mirrored, only scaled by z and shifted by Y1.
            displayRect.top = displayRect.top * graphicOverlay.scale - graphicOverlay.offsetY
            displayRect.bottom = displayRect.bottom * graphicOverlay.scale - graphicOverlay.offsetY

            canvas.drawRect(displayRect, strokePaint)

            val label = barcode.rawValue()
            // The label sits in a band 62px tall above the box. With top = 300 the background
            // spans 238 to 300 and the text baseline is at 296.
            val labelWidth = labelBackgroundPaint.measureText(label)
            // draw Background Rectangle (for better visibility)
            canvas.drawRect(
                displayRect.left - 4,
                displayRect.top - 62,
                displayRect.left + labelWidth + 8,
                displayRect.top,
                labelBackgroundPaint
            )
            // draw label text
            canvas.drawText(barcode.rawValue()!!, displayRect.left, displayRect.top - 4, labelTextPaint)
        }
        else
        {
            if (isOverlayMode)
            {
                // drawPaint dims the whole canvas; the CLEAR rectangle then erases that fill
                // inside bounds.
                canvas.drawPaint(fillPaint)
                canvas.drawRect(bounds!!, clearPaint)
            }
            canvas.drawRect(bounds!!, strokePaint)
        }
    }

    /**
     * Converts a rectangle from analyzer coordinates (bitmap space)
     * into preview / overlay coordinates used for correct drawing.
     */
    fun toOverlayRect(rect: Rect): RectF
    {
        val rectF = RectF(rect)

        // Unlike draw, left and right are not reordered here, so in mirrored mode left can exceed
        // right.
        rectF.left = mapX(rectF.left)
        rectF.top = rectF.top * graphicOverlay.scale - graphicOverlay.offsetY
        rectF.right = mapX(rectF.right)
        rectF.bottom = rectF.bottom * graphicOverlay.scale - graphicOverlay.offsetY

        return rectF
    }

    /**
     * Maps bitmap X coordinate to overlay device coordinate.
     *
     * Supports mirrored mode for Camera
     * by horizontally flipping the coordinate.
     */
    fun mapX(bitmapValue: Float): Float = if (graphicOverlay.isFlipped) graphicOverlay.width - (bitmapValue * graphicOverlay.scale - graphicOverlay.offsetX) else bitmapValue * graphicOverlay.scale - graphicOverlay.offsetX
}
