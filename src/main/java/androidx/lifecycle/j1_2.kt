/*
 * Builds an m0_2 from an n0_2 source, seeding it only when the source's e is not k0_2.k. It then
 * calls l with the source and an i1_2 observer.
 */
package androidx.lifecycle

import kotlin.jvm.internal.Ref

object j1_2 {

    @JvmStatic
    fun a(source: n0_2, transform: (Any?) -> Any?): m0_2 {
        val result: m0_2
        if (source.e !== k0_2.k) {
            result = m0_2(transform(source.d()))
        } else {
            result = m0_2()
        }
        result.l(source, i1_2(h1_2(0, result, transform)))
        return result
    }

    // The result starts with the value of the LiveData that transform returns for the current value.
    @JvmStatic
    fun b(source: n0_2, transform: (Any?) -> Any?): m0_2 {
        val current = Ref.ObjectRef<Any?>()
        val notSet = k0_2.k
        val result: m0_2
        // The result gets a starting value only when both the source and the returned k0_2 pass
        // the notSet check. current starts null and is shared with g1_2.
        if (source.e !== notSet) {
            val mapped = transform(source.d()) as k0_2?
            result = if (mapped != null && mapped.e !== notSet) m0_2(mapped.d()) else m0_2()
        } else {
            result = m0_2()
        }
        result.l(source, i1_2(g1_2(transform, current, result, 0)))
        return result
    }
}
