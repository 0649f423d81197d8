/*
 * Turns each HTTP response into a Result2 and always hands it to the wrapped callback inside
 * Response.success, so callers read success or failure from the result. A success needs a 2xx
 * reply whose body has a true status. Missing details count as a success, wrapped in
 * IgnoreDetails, only when the call allows it.
 */
package app.network

import app.result.ApiError
import app.result.Result2
import app.result.SuccessResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.KMPResponse
import com.calvodex.pam360.data.model.IgnoreDetails

class ResultCallback(val call: ApiCall, val callback: Callback<Any>) : BaseCallback(call, callback) {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        val context = this.call.context
        // Cancelled calls return without calling the callback.
        if (call.isCanceled) {
            return
        }

        val result:Result2<Any?> = if (response.isSuccessful) {
            val kmpResponse = response.body() as KMPResponse<*>?

            if (kmpResponse != null) {
                if (kmpResponse.result.status) {
                    if (kmpResponse.details == null) {
                        if (this.call.ignoreDetails) {
                            SuccessResult(IgnoreDetails(), message = kmpResponse.result.message)
                        } else {
                            ApiError(1002, kmpResponse.result.message)
                        }
                    } else {
                        SuccessResult(kmpResponse.details, kmpResponse.totalRows, kmpResponse.result.message)
                    }
                } else {
                    // The message matching the not-supported string maps to code 1001; any other
                    // false status maps to -1.
                    ApiError(if (kmpResponse.result.message == context.getString(R.string.msp_not_supported_error_string)) 1001 else -1, kmpResponse.result.message)
                }
            } else {
                ApiError(-1, context.getString(R.string.untraced_error_message))
            }
        } else {
            // Non-2xx replies keep their HTTP status code, so a 404 becomes ApiError(404, untraced
            // message).
            ApiError(response.code(), context.getString(R.string.untraced_error_message))
        }
        // The callback receives the ApiCall wrapper, not the raw call Retrofit passed in.
        callback.onResponse(this.call, Response.success(result))
    }

}
