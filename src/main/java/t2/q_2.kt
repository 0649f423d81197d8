package t2

import androidx.compose.ui.graphics.Color

/** Compose's colours under their short names: [b] is white. */
object q_2 {
    val b = Color.White
}
