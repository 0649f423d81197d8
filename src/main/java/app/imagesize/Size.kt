package app.imagesize

import app.dimension.Dimension

/**
 * A class which represents two dimension instances.
 *
 * Width and height are dimensions such as a PixelDimension or the OriginalDimension.
 */
data class Size(val width: Dimension, val height: Dimension) {

    companion object {
        /**
         * Both dimensions original, so the image keeps its own size on each axis.
         */
        val ORIGINAL = Size(OriginalDimension, OriginalDimension)
    }
}
