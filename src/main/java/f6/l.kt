package f6

import androidx.glance.GlanceModifier

/** The empty Glance modifier that every chain starts from. */
object l {
    val a = n_2(GlanceModifier)
}
