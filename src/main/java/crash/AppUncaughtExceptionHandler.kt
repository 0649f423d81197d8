package crash

import android.content.Context
import android.util.Log
import com.zoho.apptics.crash.AppticsNonFatals

/**
 * The app's handler for an uncaught exception: the crash is recorded, then handed to the handler
 * that was in place before, which ends the process as Android does.
 */
class AppUncaughtExceptionHandler(
    private val context: Context,
    private val defaultHandler: Thread.UncaughtExceptionHandler
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Log.e("AppUncaughtException", "crash in ${context.packageName} on ${thread.name}", throwable)
        AppticsNonFatals.recordNonFatal(throwable)
        defaultHandler.uncaughtException(thread, throwable)
    }
}
