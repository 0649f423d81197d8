package app.imagesize

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.dimension.Dimension
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A [SizeResolver] that computes the size of the [ImageView] using its layout parameters.
 *
 * - Normally view dimensions are taken into account, minus the view's padding.
 * - If the [ImageView] wraps its content, the original image's dimensions are used as the size.
 * - If the view doesn't have dimensions yet, we attach a pre-draw listener
 *   to the view and are called back once the view has been measured.
 */
class RealViewSizeResolver(imageView: ImageView) : SizeResolver {

    /**
     * Kept as a View so equality, hashing and size reads use the same reference that was passed
     * in.
     */
    val view: View = imageView

    override suspend fun size(): Size {
        // Fast path: once both dimensions resolve now, no pre-draw listener is registered.
        computeSize()?.let { return it }

        // Suspends until the view reports a usable size through the pre-draw listener, or until
        // the caller is cancelled.
        return suspendCancellableCoroutine { continuation ->
            val viewTreeObserver = view.viewTreeObserver

            val preDrawListener = ViewPreDrawListener(
                sizeResolver = this,
                viewTreeObserver = viewTreeObserver,
                continuation = continuation
            )
            viewTreeObserver.addOnPreDrawListener(preDrawListener)

            // Cancellation gets the same observer and listener that were registered above.
            continuation.invokeOnCancellation(PreDrawCancellation(this, viewTreeObserver, preDrawListener))
        }
    }

    /**
     * Returns null if either dimension cannot be resolved yet. Missing layout params count as
     * MATCH_PARENT, which falls through to the measured size.
     */
    fun computeSize(): Size? {
        val widthSpec = (view.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT)
            .dimensionFor(view.width, view.paddingLeft + view.paddingRight)
        if (widthSpec == null) return null

        val heightSpec = (view.layoutParams?.height ?: ViewGroup.LayoutParams.MATCH_PARENT)
            .dimensionFor(view.height, view.paddingTop + view.paddingBottom)
        if (heightSpec == null) return null

        return Size(widthSpec, heightSpec)
    }

    /**
     * Equality depends only on the view, so two resolvers for the same view are interchangeable.
     * hashCode below also depends only on the view.
     */
    override fun equals(other: Any?) = this === other ||
        (other is RealViewSizeResolver && view == other.view)

    // Padding is always subtracted, so the flag is constant.
    override fun hashCode() = 31 * view.hashCode() + true.hashCode()

    companion object {
        // WRAP_CONTENT keeps the original dimension; otherwise the layout size, then the measured size, less padding.
        fun Int.dimensionFor(viewSize: Int, padding: Int): Dimension? =
            when (this) {
                ViewGroup.LayoutParams.WRAP_CONTENT -> OriginalDimension
                else -> {
                    // Example: layout width 300 with padding 10 + 10 gives 280 px. MATCH_PARENT
                    // (-1) minus padding is never positive, so it falls back to the measured size.
                    val adjustedSize = this - padding
                    if (adjustedSize > 0) {
                        PixelDimension(adjustedSize)
                    } else {
                        // Example: measured width 500 with padding 20 gives 480 px. An unmeasured
                        // view (0) gives null.
                        val adjustedViewSize = viewSize - padding
                        if (adjustedViewSize > 0) PixelDimension(adjustedViewSize)
                        else null
                    }
                }
            }
    }
}
