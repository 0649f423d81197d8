package app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.calvodex.pam360.workers.ClearClipBoardWorker
import com.google.android.material.textfield.TextInputLayout

/** Small view helpers that the list, detail and sign-in screens share. */
object AvatarUtils {

    /** A list followed by its footer row. */
    fun concatAdapters(adapter: RecyclerView.Adapter<*>, footer: RecyclerView.Adapter<*>): ConcatAdapter = ConcatAdapter(adapter, footer)

    /**
     * Puts the value on the clipboard and starts the worker that clears it after the chosen timeout; a
     * later copy replaces the pending clear, so each copy gets the whole timeout.
     */
    fun copyToClipboard(context: Context, label: String?, value: String?) {
        context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(label, value))
        WorkManager.getInstance(context)
            .enqueueUniqueWork(CLEAR_CLIPBOARD_WORK, ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(ClearClipBoardWorker::class.java))
    }

    fun getPrimaryTextColor(context: Context): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.textColorPrimary, value, true)
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }

    /** Shows the message under the field; null clears it. */
    fun showError(layout: TextInputLayout, message: String?) {
        layout.error = message
    }

    fun showKeyboard(view: View) {
        view.requestFocus()
        view.context.getSystemService(InputMethodManager::class.java).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        view.context.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The first letters of the first two words, in capitals: "web server" gives "WS". */
    fun initials(name: String): String =
        name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2).joinToString("") { it.first().uppercase() }

    private const val CLEAR_CLIPBOARD_WORK = "clear_clipboard"
}
