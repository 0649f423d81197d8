package app.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.tasks2.TaskRunner

/** An animation's end, merged: [kind] 1 the personal form's saving overlay has shown, so [onComplete] runs. */
class ViewAnimationListener(private val kind: Int, private val owner: Any, private val onComplete: TaskRunner?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            1 -> onComplete?.invoke()
        }
    }
}
