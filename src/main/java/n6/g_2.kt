package n6

/** The scope of a Glance column's content, under its short name. */
typealias g_2 = androidx.glance.layout.ColumnScope
