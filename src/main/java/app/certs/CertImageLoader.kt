package app.certs

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.util.AvatarUtils
import webclient.ColonHexFormatter
import app.binding.TextInverseBindingListener2

/**
 * Both caches are keyed by certificate id and shared by every row; nothing in this file removes
 * entries.
 */
val drawableCache = HashMap<Long, Drawable>()
val iconResIdCache = HashMap<Long, Int>()

/** Loads the avatar icon for a certificate row. */
fun ImageView.loadCertIcon(id: Long, certName: String) {
    // On the first load for an id, both cache lookups return null.
    val iconData = AvatarUtils.createAvatar(
        this,
        drawableCache[id],
        AvatarUtils.initials(certName),
        iconResIdCache[id],
        ColonHexFormatter(22),
        TextInverseBindingListener2(id, 1),
        TextInverseBindingListener2(id, 2)
    )
    val loader = h9.a_2.a(context)
    val builder = r9.h_2(context)
    builder.c = iconData
    builder.b(this)
    loader.b(builder.a())
}
