package app.accessrequest

import androidx.datastore.preferences.core.Preferences
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition

/** Where the access-request widget keeps its count, loading flag and error code: Glance's preferences of each widget. */
object AccessRequestStateDefinition : GlanceStateDefinition<Preferences> by PreferencesGlanceStateDefinition
