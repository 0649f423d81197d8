/*
 * Background job that waits for the clipboard timeout the user picked and then clears the
 * clipboard, or finishes at once when that timeout is zero.
 */
package com.calvodex.pam360.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.util.ClipboardTimeout
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.delay
import app.util2.clearClipboard

class ClearClipBoardWorker @AssistedInject constructor(
    @Assisted private val context: Context,
    @Assisted workerParameters: WorkerParameters,
    private val settingsPreferences: SettingsPreferences
) : CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        // The saved position indexes ClipboardTimeout.values(), so it must lie within the enum's
        // range. An entry with timeInSecs 30 gives 30 × 1000 = 30000 ms.
        val timeOutInMillis = ClipboardTimeout.values()[settingsPreferences.clearClipboardSelectedPosition].timeInSecs * 1000L
        if (timeOutInMillis > 0) {
            // delay suspends the coroutine. If the work is cancelled while it waits, delay throws
            // and the clipboard is left as it was.
            delay(timeOutInMillis)
            clearClipboard(context)
        }
        return Result.success()
    }
}
