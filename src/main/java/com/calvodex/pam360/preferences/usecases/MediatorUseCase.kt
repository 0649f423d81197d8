/*
 * Base for use cases that publish results through one shared MediatorLiveData, which subclasses
 * feed in execute.
 */
package com.calvodex.pam360.preferences.usecases

import androidx.lifecycle.MediatorLiveData

abstract class MediatorUseCase<P, R> {
    val result = MediatorLiveData<R>()
    var isFirstCall: Boolean = true

    open fun observer(): MediatorLiveData<R> {
        return result
    }

    abstract fun execute(parameters: P)
}
