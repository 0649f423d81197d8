/*
 * This consumes a touch only while the touched view is visible. Both kinds return the same result,
 * so kind does not change behaviour.
 */
package app.formvalidation

import android.view.MotionEvent
import android.view.View

class VisibleViewTouchListener(
    val kind: Int
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                return v.visibility == View.VISIBLE
            }
            else -> {
                return v.visibility == View.VISIBLE
            }
        }
    }

}
