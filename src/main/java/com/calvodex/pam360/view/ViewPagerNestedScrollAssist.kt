/*
 * Frame layout that turns horizontal flings on itself or on its children into one left/right
 * callback. Touches on the container go to one detector, and touches on each added child go to a
 * second detector. The fling handlers of both use the shared dispatchSwipe, which fires
 * onHorizontalScroll only for moves wider than 250 px. Children are hooked as they are added, so a
 * child added later is covered as well.
 */
package com.calvodex.pam360.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import gesture.SwipeGestureDetector
import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
class ViewPagerNestedScrollAssist @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    FrameLayout(context, attrs, 0) {

    companion object {
        private const val DEFAULT_FLAGS = 0

        // A horizontal move of more than 250 px counts as a swipe
        private fun dispatchSwipe(
            assist: ViewPagerNestedScrollAssist,
            e1: MotionEvent,
            e2: MotionEvent
        ): Boolean {
            val distance = e2.x - e1.x
            // Example: a fling from x=100 to x=400 gives 300, which is over the limit, so the
            // callback gets true (rightward). A fling from 400 to 100 gives -300 and false.
            // Returning true marks the fling as handled even when no callback is set.
            return if (abs(distance) > 250) {
                assist.onHorizontalScroll?.invoke(distance > 0)
                true
            } else false
        }
    }

    var onHorizontalScroll: ((isRightSwipe: Boolean) -> Unit)? = null

    private val childGestureDetector = SwipeGestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean =
            e1 != null && dispatchSwipe(this@ViewPagerNestedScrollAssist, e1, e2)
    })
    private val containerGestureDetector = SwipeGestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down tells the detector that this gesture is wanted. Without that, the
        // later events of the gesture, and so the fling, would not reach this listener.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean =
            e1 != null && dispatchSwipe(this@ViewPagerNestedScrollAssist, e1, e2)
    })

    init {
        // Replaces any earlier touch listener on the container with one that feeds the container
        // detector.
        setOnTouchListener { _, event -> containerGestureDetector.onTouchEvent(event) }
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        when (child) {
            is RecyclerView -> {
                child.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                    // Passes each event to the fling detector but returns false, so the
                    // RecyclerView still scrolls and handles its own touches.
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                        childGestureDetector.onTouchEvent(e)
                        return false
                    }
                })
            }
            else -> child.setOnTouchListener { _, event ->
                childGestureDetector.onTouchEvent(event)
            }
        }

        super.addView(child, index, params)
    }
}
