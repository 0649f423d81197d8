package app.check

/** Hilt's checks, under the name that the hand-copied Hilt base imports. */
typealias Preconditions = dagger.hilt.internal.Preconditions
