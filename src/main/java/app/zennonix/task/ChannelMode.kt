package app.zennonix.task

import app.certs.CertsFragment
import kotlinx.coroutines.CoroutineScope

/**
 * The main-thread step of the certificates' load (SuspendTask 11, kind 2): the empty or error view
 * of an earlier load is hidden, so the list's footer shows the progress.
 */
class ChannelMode(private val target: Any?, private val label: Any?, private val kind: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        (target as CertsFragment).showErrorState(0, null, false)
    }
}
