/*
 * Adapts a function to Observer, passing each onChanged value straight to it.
 */
package androidx.lifecycle

import kotlin.jvm.internal.FunctionAdapter

class i1_2(function: (Any?) -> Any?) : Observer<Any?>, FunctionAdapter {

    @JvmField
    val a: (Any?) -> Any? = function

    /**
     * Equality and hashCode follow the wrapped function, so wrappers of one function compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter)
            return a == other.getFunctionDelegate()

        return false
    }

    override fun getFunctionDelegate(): Function<*> = a

    override fun hashCode(): Int = a.hashCode()

    override fun onChanged(value: Any?) {
        a.invoke(value)
    }
}
