/*
 * Adapts a one-argument function into a LiveData Observer that forwards each change to it, with
 * equality and hashing taken from the wrapped function.
 */
package app.telnovan

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer that forwards each value to [function]; adapters wrapping the same function are equal.
 */
class FunctionObserverAdapter(@JvmField val kind:Int, @JvmField val function: (Any?) -> Any?) :
    Observer<Any?>,FunctionAdapter{
    override fun onChanged(t: Any?) {
        function.invoke(t)
    }
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun equals(other: Any?): Boolean {
        val thisFun =this.getFunctionDelegate()

        // Any other value that is not both an Observer and a FunctionAdapter gives a null
        // delegate, so equals returns false.
        val otherFun = if (other is Observer<*> && other is FunctionAdapter)
            other.getFunctionDelegate()
        else null
        return thisFun == otherFun
    }

    override fun hashCode(): Int {
        // Matches equals, so equal adapters hash alike.
        return function.hashCode()
    }
}
