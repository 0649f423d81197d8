package app.compat

/** What the server allows, under the name that the personal form casts it to. */
typealias ProductVersionCompatImpl = app.util2.ProductVersionCompat
