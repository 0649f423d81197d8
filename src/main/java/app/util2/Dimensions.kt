package app.util2

import android.content.Context

/** [dp] in pixels on [context]'s screen. */
fun dpToPx(context: Context, dp: Int): Float = context.dpToPx(dp)
