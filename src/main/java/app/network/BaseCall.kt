package app.network

import android.content.Context
import app.branding.ServerApiHelper
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Response

/**
 * A Retrofit call that wraps [proxy]: everything but enqueue and clone is the proxy's, so the
 * subclasses only turn the reply into a result.
 */
abstract class BaseCall(context: Context, private val proxy: Call<Any>, networkUtil: ServerApiHelper) : Call<Any> {

    override fun execute(): Response<Any> = proxy.execute()

    override fun isExecuted(): Boolean = proxy.isExecuted

    override fun cancel() = proxy.cancel()

    override fun isCanceled(): Boolean = proxy.isCanceled

    override fun request(): Request = proxy.request()

    override fun timeout(): Timeout = proxy.timeout()
}
