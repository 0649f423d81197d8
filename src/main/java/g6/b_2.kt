package g6

import androidx.glance.GlanceModifier
import androidx.glance.action.Action
import androidx.glance.action.clickable

/** Glance's click modifier under its short name: a tap runs [action]. */
class b_2(action: Action) : f6.n_2(GlanceModifier.clickable(action))
