package s6

import androidx.compose.ui.graphics.Color
import androidx.glance.unit.ColorProvider

/** Glance's fixed colour provider under its short name. */
class h_2(color: Color) {
    val provider = ColorProvider(color)
}
