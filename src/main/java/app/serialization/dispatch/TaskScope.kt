package app.serialization.dispatch

/** The scope that the personal search's error step runs in, under the name that it names. */
typealias TaskScope = kotlinx.coroutines.CoroutineScope
