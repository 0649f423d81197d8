/*
 * Picks the Retrofit call adapter for each API method whose return type is Call<Result2<X>>, and
 * returns null for any other type so that Retrofit tries its other factories. X is read as an
 * upper bound, so a wildcard such as ? extends Foo counts as Foo. The method's GET or POST path
 * chooses the reply envelope: KMPResponse<X> through RequestHandler under the key-management
 * prefix, and PAMResponse<X> through PamCallAdapter otherwise.
 */
package app.network

import android.content.Context
import app.branding.ServerApiHelper
import app.result.Result2
import com.calvodex.pam360.data.model.IgnoreDetails
import com.calvodex.pam360.data.model.KMPResponse
import com.calvodex.pam360.data.model.PAMResponse
import com.calvodex.pam360.data.util.GsonUtil
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Gives every API method declared as `suspend fun x(): Result2<T>` its adapter: the reply is read
 * as PAMResponse<T> (or KMPResponse<T> for the key-management endpoints under /api/pki/) and
 * handed to the caller as a Result2.
 */
class PamCallAdapterFactory(
    private val context: Context,
    private val networkUtil: ServerApiHelper,
    private val gsonUtil: GsonUtil
) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != retrofit2.Call::class.java || returnType !is ParameterizedType) return null
        val resultType = getParameterUpperBound(0, returnType)
        if (getRawType(resultType) != Result2::class.java || resultType !is ParameterizedType) return null
        val detailsType = getParameterUpperBound(0, resultType)
        // True when X is IgnoreDetails; the flag goes to whichever adapter is made below.
        val ignoreDetails = detailsType == IgnoreDetails::class.java
        // The first GET or POST value wins; a method with neither gets an empty path and so takes
        // the PAMResponse branch.
        val path = annotations.firstNotNullOfOrNull { (it as? GET)?.value ?: (it as? POST)?.value }.orEmpty()
        return if (path.startsWith(KMP_PATH)) {
            RequestHandler(context, TypeToken.getParameterized(KMPResponse::class.java, detailsType).type, ignoreDetails, networkUtil)
        } else {
            // emptyListResult is true when X's raw type is List or a subtype of it, e.g.
            // Result2<List<Foo>>; mobileAccessAllowed is always false from this factory.
            PamCallAdapter(
                context,
                TypeToken.getParameterized(PAMResponse::class.java, detailsType).type,
                networkUtil,
                emptyListResult = List::class.java.isAssignableFrom(getRawType(detailsType)),
                ignoreDetails = ignoreDetails,
                mobileAccessAllowed = false,
                gsonUtil = gsonUtil
            )
        }
    }

    companion object {
        /**
         * Matched with startsWith, so the annotation needs the leading slash: "/api/pki/x"
         * matches, "api/pki/x" does not.
         */
        private const val KMP_PATH = "/api/pki/"
    }
}
