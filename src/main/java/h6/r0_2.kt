package h6

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Glance's provideContent under its short name. */
object r0_2 {
    suspend fun a(content: g2.s_2): Nothing = suspendCoroutineUninterceptedOrReturn { content.provide(it) }
}
