/*
 * Adapts several callback types to a single LiveData Observer. Each constructor stores the
 * callback with a kind number, and onChanged switches on that number to cast the stored function
 * back to its type and call it with the new value. Equality and hashing go through the wrapped
 * function, so a new adapter around the same callback matches an existing one wherever observers
 * are compared by equals.
 */
package app.telnovan

import androidx.lifecycle.Observer
import app.coroutine.ItemClickCallback
import app.csr.FullNameObserver
import app.domain.ui.UiCallback
import app.ui.animation.AnimationCallback
import filepreview.FilePreviewCallback
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer that forwards every value to a wrapped callback; [kind] tells which callback type is wrapped.
 */
class LiveDataObserverAdapter private constructor(
    private val kind: Int,
    private val function: Function<*>
) : Observer<Any?>, FunctionAdapter {

    /**
     * The extra Byte, Char or Int parameters in the overloads below are never stored. They only
     * select a different kind number, e.g. (ValueCallback, 0.toByte()) gives kind 8, which
     * onChanged still handles as a ValueCallback.
     */
    constructor(function: ValueCallback) : this(0, function)

    constructor(function: ValueCallback, variant: Byte) : this(8, function)

    constructor(function: ValueCallback, variant: Char) : this(9, function)

    constructor(function: ValueCallback, variant: Int) : this(11, function)

    constructor(function: AnimationCallback) : this(5, function)

    constructor(function: AnimationCallback, variant: Byte) : this(12, function)

    constructor(function: ItemClickCallback) : this(2, function)

    constructor(function: ItemClickCallback, variant: Byte) : this(3, function)

    constructor(function: FilePreviewCallback) : this(1, function)

    constructor(function: Function1<Any?, *>) : this(13, function)

    constructor(function: UiCallback) : this(4, function)

    constructor(function: FullNameObserver) : this(6, function)

    constructor(function: FullNameObserver, variant: Byte) : this(7, function)

    constructor(function: FullNameObserver, variant: Char) : this(10, function)

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * The kind is ignored here, so an adapter matches any Observer that is also a FunctionAdapter
     * with an equal delegate, even one built through another overload.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && function == other.getFunctionDelegate()

    /**
     * Hashing the same delegate keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int = function.hashCode()

    override fun onChanged(value: Any?) {
        when (kind) {
            // Every kind from the constructors is listed with its callback type, and kind 13 falls
            // through to the Function1 branch.
            0, 8, 9, 11 -> (function as ValueCallback).invoke(value)

            1 -> (function as FilePreviewCallback).invoke(value)

            2, 3 -> (function as ItemClickCallback).invoke(value)

            4 -> (function as UiCallback).invoke(value)

            5, 12 -> (function as AnimationCallback).invoke(value)

            6, 7, 10 -> (function as FullNameObserver).invoke(value)

            else -> (function as Function1<Any?, *>).invoke(value)
        }
    }
}
