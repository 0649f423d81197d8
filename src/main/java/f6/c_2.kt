package f6

import androidx.glance.GlanceModifier
import androidx.glance.background

/** Glance's background modifier under its short name. */
class c_2(color: s6.h_2) : n_2(GlanceModifier.background(color.provider))
