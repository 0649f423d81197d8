/*
 * Image view that adds a custom favourite drawable state while its flag is true, so a state-list
 * drawable can show a different image. Changing the flag calls refreshDrawableState, which makes
 * the framework call onCreateDrawableState again.
 */
package com.calvodex.pam360.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.calvodex.pam360.R

class FavouriteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs, 0) {

    companion object {
        private val FAVOURITE_STATE_SET = intArrayOf(R.attr.state_favourite)
    }

    var favourite = false
        set(value) {
            // Setting the same value again is ignored, so no drawable state is rebuilt.
            if (field != value) {
                field = value
                refreshDrawableState()
            }
        }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (favourite) {
            // One extra slot is reserved so that the merged favourite state fits into the array.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            mergeDrawableStates(drawableState, FAVOURITE_STATE_SET)
            return drawableState
        }
        return super.onCreateDrawableState(extraSpace)
    }
}
