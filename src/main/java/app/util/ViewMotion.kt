package app.util

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.view.isVisible
import app.core.SwiftLoginResult

/** This view's place and size on the screen: x, y, width, height. */
fun View.getBoundsOnScreen(): IntArray {
    val location = IntArray(2).also { getLocationOnScreen(it) }
    return intArrayOf(location[0], location[1], width, height)
}

/** Shows this view with a fade-in that starts [order] steps of 100 ms later. */
fun View.animateIn(order: Int) {
    alpha = 0f
    isVisible = true
    animate().alpha(1f).setStartDelay(order * 100L).setDuration(200).start()
}

/** Runs [action] when the keyboard's done key is pressed in this field. */
fun TextView.onImeDone(action: () -> Unit) = setOnEditorActionListener { _, actionId, _ ->
    (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) action() }
}

/** What the quick-unlock screen handed back in this result. */
fun Intent.createResultFromBundle(): SwiftLoginResult = SwiftLoginResult.from(this)
