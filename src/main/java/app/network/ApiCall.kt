/*
 * Wraps a Retrofit call so that each enqueued response goes through ResultCallback, which uses
 * this call's context and ignoreDetails setting.
 */
package app.network

import android.content.Context
import app.branding.ServerApiHelper
import retrofit2.Call
import retrofit2.Callback

class ApiCall(val context: Context, val proxy: Call<Any>, val ignoreDetails: Boolean, val networkUtil: ServerApiHelper) : BaseCall(context, proxy, networkUtil) {

    override fun clone(): Call<Any> {
        // Only the proxy is cloned; the other settings are passed on unchanged.
        return ApiCall(context, proxy.clone(), ignoreDetails, networkUtil)
    }

    override fun enqueue(callback: Callback<Any>) {
        proxy.enqueue(ResultCallback(this, callback))
    }

}
