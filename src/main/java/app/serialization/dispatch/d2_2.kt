package app.serialization.dispatch

/** A coroutine's job, under the short name that the account sheet keeps it by. */
typealias d2_2 = kotlinx.coroutines.Job
