package app.network

import android.content.Context
import app.branding.ServerApiHelper
import cn.e_2
import cn.h_2
import com.calvodex.pam360.data.util.GsonUtil

/**
 * The flags are carried into each PamResponseCallback built for this call.
 */
class PamCall(
    context: Context,
    val proxy: e_2,
    networkUtil: ServerApiHelper,
    val ignoreDetails: Boolean,
    val emptyListResult: Boolean,
    val mobileAccessAllowed: Boolean,
    val gsonUtil: GsonUtil
) : BaseCall(context, proxy, networkUtil) {

    /**
     * A clone wraps a clone of proxy and keeps the same flags, so it handles replies the same way.
     */
    override fun clone(): e_2 {
        return PamCall(context, proxy.clone(), networkUtil, ignoreDetails, emptyListResult, mobileAccessAllowed, gsonUtil)
    }

    override fun h(callback: h_2) {
        val pamResponseCallback = PamResponseCallback(this, callback)
        proxy.h(pamResponseCallback)
    }
}
