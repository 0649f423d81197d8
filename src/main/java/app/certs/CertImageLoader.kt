package app.certs

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.util.AvatarUtils
import coil.load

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
        {},
        { drawableCache[id] = it },
        { iconResIdCache[id] = it }
    )
    load(iconData)
}

/** The avatar loader under the name that the certificate sheet calls it by. */
object CertImageLoader {
    fun loadCertIcon(view: ImageView, id: Long, certName: String) = view.loadCertIcon(id, certName)
}
