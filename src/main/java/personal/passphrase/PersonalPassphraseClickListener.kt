/*
 * Handles the passphrase screen's buttons, picked by the action code given at construction: 0 goes
 * back, 1 refreshes the passphrase status, and any other value validates the typed passphrase. The
 * refresh path reads and writes the fragment's binding, view model and animateAvatar flag. When
 * that flag is false, it sets it to true and morphs the personal avatar back into the loading
 * avatar. The refresh starts only after that animation ends, so the status coroutine's delay and
 * morph work on the loading avatar again.
 */
package personal.passphrase

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.util.getBoundsOnScreen

class PersonalPassphraseClickListener(
    private val personalPassphraseFragment: PersonalPassphraseFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> personalPassphraseFragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            1 -> {
                // Stays disabled until the status coroutine gets a status that is not loading.
                personalPassphraseFragment.binding.refreshButton.isEnabled = false
                val refresh = { personalPassphraseFragment.viewModel.refresh() }
                with(personalPassphraseFragment.binding)
                {
                    // True means the loading avatar is already on screen, so the refresh starts at
                    // once with no morph.
                    if (personalPassphraseFragment.animateAvatar) {
                        refresh()
                    } else {
                        personalPassphraseFragment.animateAvatar = true
                        // Morph the personal avatar back into the loading avatar
                        val start = personalAvatar.getBoundsOnScreen()
                        val end = animationPersonalAvatar.getBoundsOnScreen()
                        // Indices are read as x, y, width, height. With the personal avatar at x
                        // 100, width 200 and the loading avatar at x 50, width 100, widthScale is
                        // 2 and translateX is (100 + (100 - 50)) - 50 = 100. That moves the
                        // loading avatar's centre from 100 to 200, the personal avatar's centre,
                        // and scaling about the default centre pivot makes it cover the personal
                        // avatar.
                        val widthScale = start[2].toFloat() / end[2]
                        val heightScale = start[3].toFloat() / end[3]
                        val translateX =
                            (start[0] + (start[2] / 2 - end[2] / 2)) - end[0]
                        val translateY =
                            (start[1] + (start[3] / 2 - end[3] / 2)) - end[1]
                        with(personalPassphraseFragment.binding.animationPersonalAvatar) {
                            scaleX = widthScale
                            scaleY = heightScale
                            translationX = translateX.toFloat()
                            translationY = translateY.toFloat()
                        }
                        // Inputs are hidden during loading; animateAvatarAndRun shows them again
                        // when its morph ends.
                        passphraseContainer.isGone = true
                        passphraseHelperTextView.isGone = true
                        confirmBtn.isGone = true
                        infoTextView.isGone = true
                        animationPersonalAvatar.isVisible = true
                        animationPersonalAvatar.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
                            .setInterpolator(DecelerateInterpolator(1f)).setDuration(300)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    progressBar.isVisible = true
                                    refresh()
                                }
                            }).start()
                    }
                }
            }
            else -> {
                personalPassphraseFragment.viewModel.validatePassphrase()
            }
        }
    }
}
