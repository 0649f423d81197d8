package app.session2

import android.widget.ImageView
import app.util.showAvatar

/** An organisation's picture: its letter avatar (the app keeps no organisation images). */
fun ImageView.loadProfileImageFromCacheOrNet(orgId: String, orgUrlName: String) = showAvatar(orgUrlName)
