package fb

import androidx.compose.ui.unit.dp
import androidx.glance.layout.padding

/** Glance's padding under its short name: [b] pads every side by the given dp. */
object a0_2 {
    fun b(modifier: f6.n_2, all: Float) = f6.n_2(modifier.modifier.padding(all.dp))
    fun b(modifier: f6.n_2, all: Int) = b(modifier, all.toFloat())
}
