/*
 * Reacts to the WorkInfo list of the make-offline work by toggling a ResourceListFragment's
 * make-offline button and progress indicator. Each instance is fixed to one target and mode at
 * construction. Every emit casts the target and the value, so a wrong type throws
 * ClassCastException.
 */
package ui.resource

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector
import androidx.work.WorkInfo

/**
 * mode 0 expects a ResourceListFragment and the make-offline work's states. (Modes 1 and 2 and the
 * first-value catcher were coroutine and Compose internals that no app code constructs.)
 */
class ResourceStateCollector(
    val target: Any,
    val mode: Int,
) : FlowCollector<Any?> {

    /**
     * Only mode 0 has any effect; any other mode returns without touching the view.
     */
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val states = value as List<WorkInfo>
                val fragment = target as ResourceListFragment
                // Only the first state counts: ordinals 0 and 1, WorkManager's ENQUEUED and
                // RUNNING, hide the button while keeping its space and show progress; any other
                // state, or an empty list, restores the button and hides progress.
                if (states.isNotEmpty()) {
                    val state = states.firstOrNull()
                    if (state != null) {
                        when (state.state.ordinal) {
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
                    fragment.binding.makeOfflineBtn.isVisible = true
                    fragment.binding.makeOfflineProgress.isVisible = false
                }
            }
        }
    }
}
