package sa

import app.result.ApiError
import app.result.NetworkFailure
import app.result.Result2
import app.result.SuccessResult

/** A server reply as the personal download reads it: the app's [Result2] under the download's names. */
sealed class ApiResponse<out T> {
    data class Success<out T>(val data: T) : ApiResponse<T>()

    /** The server refused. */
    data class Failure(val message: String) : ApiResponse<Nothing>()

    /** No reply could be had or read. */
    data class Error(val message: String) : ApiResponse<Nothing>()

    companion object {
        fun <T> of(result: Result2<T>): ApiResponse<T> = when (result) {
            is SuccessResult -> Success(result.data)
            is ApiError -> Failure(result.message)
            is NetworkFailure -> Error(result.message)
            else -> Error("")
        }
    }
}
