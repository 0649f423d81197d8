package app.resourcegroups

import android.graphics.drawable.Drawable

/** Each group's letter avatar and its colour, made once and reused on every bind. */
object GroupAvatarCache {
    val drawables = HashMap<String, Drawable>()
    val colors = HashMap<String, Int>()
}
