package app.util

import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.core.view.isVisible
import com.google.android.material.textfield.TextInputLayout

/** Shows this view in [other]'s place, fading (an animator of its own: the caller's animate() listener hears only the caller's animation). */
fun View.crossfadeWith(other: View) {
    alpha = 0f
    isVisible = true
    android.animation.ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f).setDuration(200).start()
    other.animate().alpha(0f).setDuration(200).start()
}

/** Whether the field shows its label; a field without one is optional. */
fun TextInputLayout.setLabelVisible(visible: Boolean) {
    isHintEnabled = visible
}

fun EditText.setUpWithTextWatcher(watcher: TextWatcher) = addTextChangedListener(watcher)
