/*
 * Wraps a Retrofit call so that enqueue sends its response through PamResponseCallback, which
 * reads this call's context, helper, flags and Gson utility. clone copies all of these onto a
 * clone of the underlying call.
 */
package app.network

import android.content.Context
import app.branding.ServerApiHelper
import retrofit2.Call
import retrofit2.Callback
import com.calvodex.pam360.data.util.GsonUtil

class PamCall(
    val context: Context,
    val proxy: Call<Any>,
    val networkUtil: ServerApiHelper,
    val ignoreDetails: Boolean,
    val emptyListResult: Boolean,
    val mobileAccessAllowed: Boolean,
    val gsonUtil: GsonUtil
) : BaseCall(context, proxy, networkUtil) {

    override fun clone(): Call<Any> {
        return PamCall(context, proxy.clone(), networkUtil, ignoreDetails, emptyListResult, mobileAccessAllowed, gsonUtil)
    }

    override fun enqueue(callback: Callback<Any>) {
        val pamResponseCallback = PamResponseCallback(this, callback)
        proxy.enqueue(pamResponseCallback)
    }
}
