package app.result

/**
 * What a server call gives its caller: the call adapters turn every reply into one of these, so no
 * caller reads a raw response.
 */
sealed class Result2<out T>

/** A reply with status true: its details, the server's row count and its message. */
data class SuccessResult<out T>(val data: T, val totalResults: Int = 0, val message: String? = null) : Result2<T>()

/** A reply with status false, or an HTTP error: the server's (or the app's) code and message. */
data class ApiError(val code: Int, val message: String) : Result2<Nothing>() {
    /** The refusal as an exception, for callers that read its message. */
    val throwable: Throwable get() = Throwable(message)
}

/** No reply at all: the server could not be reached or the reply could not be read. */
data class NetworkFailure(val message: String, val throwable: Throwable? = null) : Result2<Nothing>() {
    /** No server answered, so there is no server code. */
    val code: Int get() = -1
}

/** A call in flight. */
class ApiLoading : Result2<Nothing>()
