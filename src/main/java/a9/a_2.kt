package a9

/** A deferred action, under the short name that the auto-hide runs. */
typealias a_2 = () -> Unit
