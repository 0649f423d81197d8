/*
 * A Material icon button that shows the favourite icon and adds a custom drawable state while
 * favourite is true, so state-dependent drawables can change its look. Setting favourite rebuilds
 * the drawable state, and that rebuild also swaps the accessibility description between the
 * favourite and unfavourite wording.
 */
package com.calvodex.pam360.feature.common.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.calvodex.pam360.R
import nb.b_2

class FavouriteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialButton(context, attrs, R.attr.materialIconButtonStyle) {

    companion object {
        private val favouriteStateSet = intArrayOf(
            R.attr.state_favourite
        )
    }

    var favourite = false
        set(value) {
            // Only a real change refreshes, and refreshDrawableState calls onCreateDrawableState
            // again.
            if (field != value) {
                field = value
                refreshDrawableState()
            }
        }

    init {
        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            b_2.u,
            R.attr.materialIconButtonStyle,
            R.style.Widget_Material3_Button_IconButton
        )
        attributes.recycle()

        setIconResource(R.drawable.account_favorite)
        // A null tint leaves the icon in its own colours.
        iconTint = null
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (favourite) {
            // Asks for one extra slot so mergeDrawableStates has room for the favourite state.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            mergeDrawableStates(drawableState, favouriteStateSet)
            contentDescription = context.getString(R.string.content_description_unfavourite_button)
            return drawableState
        } else {
            contentDescription = context.getString(R.string.content_description_favourite_button)
            return super.onCreateDrawableState(extraSpace)
        }
    }
}
