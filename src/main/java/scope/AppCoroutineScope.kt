package scope

/** The scope that the personal lists' boundary callbacks run their loads in. */
typealias AppCoroutineScope = kotlinx.coroutines.CoroutineScope
