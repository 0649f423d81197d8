package app.serialization.dispatch

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine that wakes up [blockedThread] when its state is updated from another thread.
 */
class BlockingCoroutine<T>(
    parentContext: CoroutineContext,
    val blockedThread: Thread,
    val eventLoop: EventLoop?
) : ScopedCoroutine<T>(parentContext, true) {

    override fun onStateUpdate(state: Any?) {
        // An update on the blocked thread itself needs no wake-up, since that thread is running.
        // An unpark before the thread parks leaves a permit, so its next park returns at once.
        if (Thread.currentThread() != blockedThread) {
            LockSupport.unpark(blockedThread)
        }
    }
}
