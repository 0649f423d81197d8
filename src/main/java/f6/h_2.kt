package f6

import androidx.glance.LocalContext
import androidx.glance.LocalState

/** Glance's composition locals under their short names: [b] the context, [c] the widget's state. */
object h_2 {
    val b = LocalContext
    val c = LocalState
}
