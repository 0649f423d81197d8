package app.coroutine

import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * One callback class whose constructor picks the body. (button, activity): the TOTP set-up
 * screen's back-stack listener; the scan button shows only while no scanner is on screen.
 */
class ItemClickCallback(private val target: Any, private val owner: Any?) : FragmentManager.OnBackStackChangedListener {

    override fun onBackStackChanged() {
        val activity = owner as FragmentActivity
        (target as View).isVisible = activity.supportFragmentManager.fragments.isEmpty()
    }
}
