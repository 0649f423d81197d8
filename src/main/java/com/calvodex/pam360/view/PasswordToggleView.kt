/*
 * Material button that adds a custom show-password drawable state while showPassword is true, so
 * its icon can switch through a state-list drawable. Changing the flag refreshes the drawable
 * state, which rebuilds it through onCreateDrawableState.
 */
package com.calvodex.pam360.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.calvodex.pam360.R

class PasswordToggleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MaterialButton(context, attrs, 0) {

    companion object {

        private val SHOW_PASSWORD_STATE_SET = intArrayOf(R.attr.state_show_password)
    }

    var showPassword = false
        set(value) {
            if (field != value) {
                field = value
                refreshDrawableState()
            }
        }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (showPassword) {
            // Asks for one spare slot so the merged show-password state fits; when the flag is
            // false, no extra state is added.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            mergeDrawableStates(drawableState, SHOW_PASSWORD_STATE_SET)
            return drawableState
        }
        return super.onCreateDrawableState(extraSpace)
    }
}
