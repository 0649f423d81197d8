package ui.resource

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import l3.v1_2
import app.coroutine2.d0_2
import app.coroutine2.m0_2
import ul.a_2
import v8.n0_2

/**
 * Which branch of emit runs, and what target is cast to, depends on mode: 0 expects a
 * ResourceListFragment, 1 a v1_2, 2 a d0_2, and any other value a Ref.ObjectRef.
 */
class ResourceStateCollector(
    val target: Any,
    val mode: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val states = value as List<n0_2>
                val fragment = target as ResourceListFragment
                if (states.isNotEmpty()) {
                    val state = states.firstOrNull()
                    if (state != null) {
                        // States with ordinal 0 or 1 show the progress in place of the button;
                        // isInvisible keeps the button's layout space so the row does not shift.
                        when (state.b.ordinal) {
                            0 -> {
                                fragment.binding.makeOfflineBtn.isInvisible = true
                                fragment.binding.makeOfflineProgress.isVisible = true
                            }
                            1 -> {
                                fragment.binding.makeOfflineBtn.isInvisible = true
                                fragment.binding.makeOfflineProgress.isVisible = true
                            }
                            else -> {
                                fragment.binding.makeOfflineBtn.isVisible = true
                                fragment.binding.makeOfflineProgress.isVisible = false
                            }
                        }
                    }
                } else {
                    // An empty list restores the idle look: button shown, progress hidden.
                    fragment.binding.makeOfflineBtn.isVisible = true
                    fragment.binding.makeOfflineProgress.isVisible = false
                }
            }
            1 -> {
                val progress = (value as Number).toFloat()
                (target as v1_2).c.h(progress)
            }
            2 -> {
                val owner = target as d0_2
                if (owner.g.b() !is m0_2) {
                    d0_2.f(owner, true)
                }
            }
            else -> {
                // Keeps the first value and stops the collection
                (target as Ref.ObjectRef<Any?>).element = value
                // Every mode outside 0 to 2 takes this path, so the same collector also serves as
                // a first-value catcher.
                throw a_2(this)
            }
        }
    }
}
