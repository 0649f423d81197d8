package f6

import androidx.glance.GlanceModifier

/** Glance's modifier under its short name: [d] chains another after this one. */
open class n_2(val modifier: GlanceModifier) {
    fun d(other: n_2) = n_2(modifier.then(other.modifier))
}
