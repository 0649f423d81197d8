/*
 * A Material button whose drawable state gains a show-password state while showPassword is true,
 * so a state-list icon can switch between its shown and hidden looks.
 */
package com.calvodex.pam360.feature.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.button.MaterialButton
import com.calvodex.pam360.R

class PasswordToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialButton(context, attrs, 0) {

    companion object {
        private val showPasswordStateSet = intArrayOf(
            R.attr.state_show_password
        )
    }

    var showPassword = false
        set(value) {
            // Only a real change refreshes, and refreshDrawableState calls onCreateDrawableState
            // again.
            if (field != value) {
                field = value
                refreshDrawableState()
            }
        }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (showPassword) {
            // One extra slot is reserved so the merged show-password state fits in the array.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            View.mergeDrawableStates(drawableState, showPasswordStateSet)
            return drawableState
        } else {
            return super.onCreateDrawableState(extraSpace)
        }
    }
}
