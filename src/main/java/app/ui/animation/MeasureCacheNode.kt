/*
 * Measures one child and decides the size it reports. In a lookahead pass the child's own size is
 * used. Otherwise a lookahead cache, when one is set, turns that size into an animated value. The
 * chosen size is packed into a Long, recorded in lastConstraints outside lookahead, then unpacked
 * for the layout and handed with the placeable to PlaceLambda.
 */
package app.ui.animation

import app.coroutine.LookaheadCache
import app.coroutine.LookaheadResult
import app.runtime.StateValue
import app.ui.layout.LayoutResult
import app.ui.layout.MeasurableChild
import app.ui.node.NodeMeasureScope
import app.ui.unit.PackedSize

class MeasureCacheNode : AnimationModifierNode() {

    @JvmField
    var lookaheadCache: LookaheadCache? = null

    @JvmField
    var delegate: StateValue? = null

    @JvmField
    var sizeChangeHandler: SizeChangeHandler? = null

    /**
     * Last size resolved outside lookahead, packed with width in the high bits and height in the
     * low bits; onReset sets it back to PersonalAccountsFragment.unspecifiedSize.
     */
    @JvmField
    var lastConstraints: Long = 0L

    override fun onReset() {
        lastConstraints = PersonalAccountsFragment.unspecifiedSize
    }

    override fun measure(measureScope: NodeMeasureScope, measurable: MeasurableChild, constraints: Long): LayoutResult {
        val placeable = measurable.measure(constraints)
        val resolvedSize: Long
        if (measureScope.isLookingAhead()) {
            // Packing example: width 100 and height 50 give (100 shl 32) or 50. Masking the height
            // keeps a negative value from spilling into the width bits.
            resolvedSize = (placeable.width.toLong() shl 32) or (placeable.height.toLong() and 0xffffffffL)
        } else {
            val cache = lookaheadCache
            if (cache == null) {
                resolvedSize = (placeable.width.toLong() shl 32) or (placeable.height.toLong() and 0xffffffffL)
                // Without a cache, the measured size is used as it is and recorded.
                lastConstraints = resolvedSize
            } else {
                // width in the high 32 bits, height in the low 32 bits
                val key = (placeable.height.toLong() and 0xffffffffL) or (placeable.width.toLong() shl 32)
                // The cache receives two ElementView objects over the same key, told apart by
                // index 0 and 1, and its result value must be a PackedSize.
                val result: LookaheadResult = cache.animate(
                    ElementView(this, key, 0),
                    ElementView(this, key, 1)
                )
                // sizeChangeHandler must be set whenever a cache is; a null here throws
                // NullPointerException.
                sizeChangeHandler!!
                resolvedSize = (result.value as PackedSize).packedValue
                lastConstraints = (result.value as PackedSize).packedValue
            }
        }

        // Unpacking reverses the packing: the upper 32 bits give the width and the low 32 bits the
        // height.
        val width = (resolvedSize shr 32).toInt()
        val height = (resolvedSize and 0xffffffffL).toInt()

        return measureScope.layout(
            width,
            height,
            PlaceLambda(this, placeable, resolvedSize)
        )
    }
}
