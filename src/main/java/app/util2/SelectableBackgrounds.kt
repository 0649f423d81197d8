package app.util2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/** A menu row's background: the theme's primary container colour while the row is the checked one. */
fun createAdaptiveSelectableItemBackground(context: Context): Drawable = StateListDrawable().apply {
    addState(intArrayOf(android.R.attr.state_checked), ColorDrawable(context.getPrimaryContainerColor()))
    addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
}
