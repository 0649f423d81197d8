package app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.calvodex.pam360.workers.ClearClipBoardWorker
import com.google.android.material.textfield.TextInputLayout
import kotlin.reflect.KClass

/** A list followed by its footer row, as the personal search page imports it. */
fun concatAdapters(adapter: RecyclerView.Adapter<*>, footer: RecyclerView.Adapter<*>): ConcatAdapter = AvatarUtils.concatAdapters(adapter, footer)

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

    /**
     * A round avatar with the initials, in a colour picked from the initials; the caller's caches give
     * the drawable and colour back on the next bind, and configure may adjust the initials' paint.
     */
    fun createAvatar(
        view: ImageView,
        cachedDrawable: Drawable?,
        initials: String,
        cachedColor: Int?,
        configure: (Paint) -> Unit,
        onDrawable: (Drawable) -> Unit,
        onColor: (Int) -> Unit
    ): Drawable {
        if (cachedDrawable != null) return cachedDrawable
        val color = cachedColor ?: AVATAR_COLORS[Math.floorMod(initials.hashCode(), AVATAR_COLORS.size)].also(onColor)
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = 0xFFFFFFFF.toInt()
            textAlign = Paint.Align.CENTER
            textSize = 16 * view.resources.displayMetrics.scaledDensity
            configure(this)
        }
        return InitialsDrawable(initials, color, textPaint).also(onDrawable)
    }

    /** Whether a fragment of this type is already on screen, so that a second one is not stacked on it. */
    fun isFragmentShown(fragmentManager: FragmentManager, type: KClass<out Fragment>): Boolean =
        fragmentManager.fragments.any { type.isInstance(it) && it.isAdded }

    /** Empties a list that observers show. */
    fun <T> resetValue(data: MutableLiveData<List<T>>) {
        data.postValue(emptyList())
    }

    /**
     * A search field with a clear button at its end: the button shows while there is text and empties
     * the field when tapped; onTextChanged gets each new text.
     */
    @android.annotation.SuppressLint("ClickableViewAccessibility")
    fun setupSearchField(field: EditText, clearDrawable: Drawable?, onTextChanged: ((String) -> Unit)?) {
        fun showClear(text: CharSequence?) = field.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (text.isNullOrEmpty()) null else clearDrawable, null)
        showClear(field.text)
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                showClear(s)
                onTextChanged?.invoke(s?.toString().orEmpty())
            }
        })
        field.setOnTouchListener { _, event ->
            val clear = field.compoundDrawablesRelative[2]
            val onClear = clear != null && event.action == MotionEvent.ACTION_UP && event.x >= field.width - field.paddingEnd - clear.bounds.width()
            if (onClear) field.text?.clear()
            onClear
        }
    }

    private class InitialsDrawable(private val initials: String, color: Int, private val textPaint: Paint) : Drawable() {
        private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

        override fun draw(canvas: Canvas) {
            val radius = minOf(bounds.width(), bounds.height()) / 2f
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint)
            canvas.drawText(initials, bounds.exactCenterX(), bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }

        override fun setAlpha(alpha: Int) {
            circlePaint.alpha = alpha
            textPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            circlePaint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    /** Dark enough for white initials. */
    private val AVATAR_COLORS = intArrayOf(0xFF1565C0.toInt(), 0xFF2E7D32.toInt(), 0xFF6A1B9A.toInt(), 0xFFAD1457.toInt(), 0xFFEF6C00.toInt(), 0xFF00695C.toInt())

    private const val CLEAR_CLIPBOARD_WORK = "clear_clipboard"
}
