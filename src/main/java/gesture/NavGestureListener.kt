package gesture

import android.view.GestureDetector
import android.view.MotionEvent
import app.navigation2.NavigationBottomSheetFragment
import androidx.fragment.app.FragmentActivity
import kotlin.math.abs

/** Home's gesture: an upward swipe from the screen's lower part opens the navigation sheet, as the menu button does. */
class NavGestureListener(private val activity: FragmentActivity) : GestureDetector.SimpleOnGestureListener() {
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val start = e1 ?: return false
        val rise = start.y - e2.y
        if (rise < 200 || abs(e2.x - start.x) > rise || start.y < activity.window.decorView.height * 0.7f) return false
        NavigationBottomSheetFragment().show(activity.supportFragmentManager, NavigationBottomSheetFragment::class.java.simpleName)
        return true
    }
}
