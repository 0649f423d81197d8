/*
 * Retrofit call adapter that turns each adapted call into a PamCall carrying the context, helper,
 * flags and Gson utility given at construction, and reports the stored result type as the response
 * type. The companion's setLiveDataValue writes a status code into LiveData.
 */
package app.network

import android.content.Context
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.branding.ServerApiHelper
import retrofit2.Call
import retrofit2.CallAdapter
import com.calvodex.pam360.data.util.GsonUtil
import java.lang.reflect.Type

/**
 * Fields are typed Any; responseType() and adapt() cast them back.
 */
class PamCallAdapter : CallAdapter<Any, Any> {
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

    override fun responseType(): Type {
        // The cast holds because the constructor accepts only a Type for this field.
        return resultType as Type
    }

    override fun adapt(call: Call<Any>): Any {
        // PamCall takes ignoreDetails before emptyListResult, the reverse of this adapter's
        // constructor, so the arguments here are ordered to match PamCall.
        return PamCall(context as Context, call, networkUtil as ServerApiHelper, ignoreDetails, emptyListResult, mobileAccessAllowed, gsonUtil as GsonUtil)
    }

    companion object {
        @JvmStatic
        fun setLiveDataValue(listLiveData: MutableLiveData<Int?>, statusCode: Int?) {
            // The status code, null included, is set at once on the main thread and posted from
            // any other.
            if (Looper.myLooper() == Looper.getMainLooper()) listLiveData.value = statusCode
            else listLiveData.postValue(statusCode)
        }
    }
}
