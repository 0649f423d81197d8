package app.result

import com.calvodex.pam360.util.NetworkState

/** A failed call as the screens' load state: the server's refusal, or no reply at all. */
fun Result2<*>.asNetworkState(): NetworkState = when (this) {
    is ApiError -> NetworkState.FAILED.also { it.message = message; it.code = code }
    is NetworkFailure -> NetworkState.NETWORK_ERROR.also { it.message = message ?: "" }
    is ApiLoading -> NetworkState.LOADING
    is SuccessResult -> NetworkState.SUCCESS
}
