package app.component

/** What gives a Hilt entry point its component, under the name that the hand-copied Hilt base implements. */
typealias GeneratedComponentProvider = dagger.hilt.internal.GeneratedComponentManager<Any?>
