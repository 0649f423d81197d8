package app.util

import android.widget.ImageView
import coil.load

/** A round letter avatar of [name] (its initials), as the lists' rows show them. */
fun ImageView.showAvatar(name: String) {
    load(AvatarUtils.createAvatar(this, null, AvatarUtils.initials(name), null, {}, {}, {}))
}
