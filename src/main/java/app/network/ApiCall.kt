package app.network

import android.content.Context
import app.branding.ServerApiHelper

class ApiCall(val context: Context, val proxy: cn.e_2, val ignoreDetails: Boolean, val networkUtil: ServerApiHelper) : BaseCall(context, proxy, networkUtil) {

    override fun clone(): cn.e_2 {
        // The clone wraps a cloned proxy but keeps the same context, ignoreDetails and helper.
        return ApiCall(context, proxy.clone(), ignoreDetails, networkUtil)
    }

    override fun h(callback: cn.h_2) {
        proxy.h(ResultCallback(this, callback))
    }

}
