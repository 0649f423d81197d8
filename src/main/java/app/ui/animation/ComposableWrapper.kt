/*
 * Adapts seven captured values into a two-argument function. The first argument must be a
 * ComposeContext and the second a Number. Each call forwards the stored values, that context and a
 * computed flag value to AnimatedContentHost.compose.
 */
package app.ui.animation

import app.coroutine.SlotHolder
import app.runtime.ChangedFlags
import app.runtime.ComposeContext
import app.ui.graphics.AlignmentSpec
import app.ui.modifier.ModifierChain
import kotlin.jvm.internal.Lambda

class ComposableWrapper(
    private val argBase3: SlotHolder,
    private val argBase1: Function1<Any?, Any?>,
    private val argBase: ModifierChain,
    private val argBase2: ChannelHolder,
    private val argBase5: DispatchersHolder,
    private val argBase6: Function2<Any?, Any?, Any?>,
    private val argBase4: AlignmentSpec,
    changedFlags: Int
) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as ComposeContext
        (p2 as Number).toInt()

        // The flags come from a fixed constant passed through ChangedFlags.update, not from the
        // integer argument, which is converted and then dropped.
        val flags = ChangedFlags.update(12582913)
        AnimatedContentHost.compose(
            argBase3,
            argBase1,
            argBase,
            argBase2,
            argBase5,
            argBase6,
            argBase4,
            composer,
            flags
        )
    }
}
