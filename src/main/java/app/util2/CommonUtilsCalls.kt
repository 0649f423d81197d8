package app.util2

import android.content.Context

/** The helpers of CommonUtilsKt.kt under the class name that Java-style callers use. */
object CommonUtilsKt {
    fun showShortToast(context: Context, message: String) = context.showShortToast(message)

    /** A server's message as a short toast (the personal search's favourite failures). */
    fun showMessage(context: Context, message: String) = context.showShortToast(message)

    fun dpToPx(context: Context, dp: Int): Float = context.dpToPx(dp)

    fun clearLiveDataValue(liveData: androidx.lifecycle.MutableLiveData<*>) = liveData.clearLiveDataValue()
}
