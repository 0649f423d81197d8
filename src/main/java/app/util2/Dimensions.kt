package app.util2

import android.content.Context

/** The app's strings in the server's language, in the form the account sheet calls. */
fun getLocalizedResources(context: Context, preferences: String): android.content.res.Resources = context.getLocalizedResources(preferences)

/** [dp] in pixels on [context]'s screen. */
fun dpToPx(context: Context, dp: Int): Float = context.dpToPx(dp)
