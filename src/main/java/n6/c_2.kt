package n6

import androidx.glance.layout.Alignment

/** Glance's alignments under their short names: [d] centres the content. */
object c_2 {
    val d = Alignment.Center
}
