/*
 * A Retrofit call adapter that stores a context, result type, flag and helper in untyped fields,
 * reports the stored type as the response type, and wraps each adapted call in an ApiCall built
 * from those values.
 */
package app.network

import android.content.Context
import app.branding.ServerApiHelper
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

class RequestHandler : CallAdapter<Any, Any> {
    @JvmField
    val first: Any

    @JvmField
    var second: Any

    @JvmField
    var third: Any

    @JvmField
    var flag: Boolean = false

    constructor(context: Context, resultType: Type, ignoreDetails: Boolean, networkUtil: ServerApiHelper) {
        first = context
        second = resultType
        flag = ignoreDetails
        third = networkUtil
    }

    override fun responseType(): Type {
        return second as Type
    }

    override fun adapt(call: Call<Any>): Any {
        // The fields are cast back to the types the constructor assigned to them.
        return ApiCall(first as Context, call, flag, third as ServerApiHelper)
    }
}
