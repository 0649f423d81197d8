package com.calvodex.pam360.util

import androidx.annotation.Keep

@Keep
enum class NetworkState{
    LOADING,
    SUCCESS,
    FAILED,
    NETWORK_ERROR,
    NOTHING,
    /** A load that found no rows. */
    EMPTY;

    /**
     * Enum constants are singletons, so code and message are shared by every user of that
     * constant.
     */
    var code=-1

    var message=""
        set(value) {
            // Assigning any message, even an empty one, marks it available.
            isMessageAvailable=true
            field=value
        }

    var isMessageAvailable=false

    companion object {
        /** The two failures under the names that the column sheet's state (SwitchingFunction1 21) compares. */
        val NO_INTERNET get() = NETWORK_ERROR
        val ERROR get() = FAILED
    }
}
