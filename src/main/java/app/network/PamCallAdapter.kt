package app.network

import android.content.Context
import androidx.lifecycle.n0_2
import app.branding.ServerApiHelper
import cn.b0_2
import cn.g_2
import com.calvodex.pam360.data.util.GsonUtil
import app.util.bd
import java.lang.reflect.Type
import w.b1_2
import w.j_2

/**
 * Fields are typed Any so that both constructors can fill them. e() and f() cast them back.
 */
class PamCallAdapter : g_2 {
    val context: Any
    val resultType: Any
    val networkUtil: Any
    val emptyListResult: Boolean
    var ignoreDetails: Boolean = false
    var mobileAccessAllowed: Boolean = false
    var gsonUtil: Any? = null

    constructor(
        context: Context,
        resultType: Type,
        networkUtil: ServerApiHelper,
        emptyListResult: Boolean,
        ignoreDetails: Boolean,
        mobileAccessAllowed: Boolean,
        gsonUtil: GsonUtil
    ) {
        this.context = context
        this.resultType = resultType
        this.networkUtil = networkUtil
        this.emptyListResult = emptyListResult
        this.ignoreDetails = ignoreDetails
        this.mobileAccessAllowed = mobileAccessAllowed
        this.gsonUtil = gsonUtil
    }

    /**
     * This path leaves ignoreDetails and mobileAccessAllowed false and gsonUtil null, then passes
     * this adapter to host.j.
     */
    constructor(
        host: j_2,
        source: x.b_2,
        worker: h0.g_2
    ) {
        context = host
        networkUtil = worker
        emptyListResult = a.a_2.b(w.h_2(source, 1))
        resultType = n0_2(0)
        host.j(b1_2(this))
    }

    override fun e(): Type {
        return resultType as Type
    }

    override fun f(call: b0_2): Any {
        return PamCall(context as Context, call, networkUtil as ServerApiHelper, ignoreDetails, emptyListResult, mobileAccessAllowed, gsonUtil as GsonUtil)
    }

    companion object {
        @JvmStatic
        fun setLiveDataValue(listLiveData: n0_2<Int?>, statusCode: Int?) {
            // The status code, null included, goes to listLiveData through k or i, depending on
            // bd.b().
            if (bd.b()) listLiveData.k(statusCode)
            else listLiveData.i(statusCode)
        }
    }
}
