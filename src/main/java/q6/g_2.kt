package q6

/** Glance's state definition, under the short name that the access-request widget returns. */
typealias g_2 = androidx.glance.state.GlanceStateDefinition<*>
