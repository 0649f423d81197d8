package service

import app.api.ResourceApi
import app.result.ApiError
import app.result.SuccessResult
import com.calvodex.pam360.data.model.OfflineResourceResponse
import com.calvodex.pam360.data.util.GsonUtil
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

/**
 * The resource download's server calls: one page of a listing's resources with their accounts
 * and passwords (`GET_SYNCPASSWORD`), answered as the download reads it. A refusal's body is the
 * server's message.
 */
class ResourceService(private val resourceApi: ResourceApi, private val gsonUtil: GsonUtil) {
    /** The page's resources; [ListInfo.startIndex] is the index of its last row. */
    class Page(val listInfo: ListInfo, val resources: List<OfflineResourceResponse>)
    class ListInfo(val rowCount: Int, val startIndex: Int, val tabName: String)

    /** A call, run when the download executes it. */
    class Call<T>(private val run: () -> Response<T>) {
        fun execute(): Response<T> = run()
    }

    fun getFavourites(startIndex: Int, limit: Int) = page("FAVOURITEPASSWORD", startIndex, limit)

    fun getResources(startIndex: Int, limit: Int) = page("ALLMYPASSWORD", startIndex, limit)

    fun getResources(startIndex: Int, limit: Int, tabName: String) = page(tabName, startIndex, limit)

    fun getResources(startIndex: Int, limit: Int, resourceType: String, resourceSubType: String?) = page(resourceSubType ?: resourceType, startIndex, limit)

    private fun page(view: String, startIndex: Int, limit: Int) = Call<Page> {
        val body = gsonUtil.toJson(mapOf("VIEWTYPE" to view, "STARTINDEX" to startIndex, "LIMIT" to limit))
        when (val result = runBlocking { resourceApi.getOfflineResources(body) }) {
            is SuccessResult -> Response.success(Page(ListInfo(result.totalResults, startIndex + result.data.size - 1, view), result.data))
            is ApiError -> Response.error(400, result.message.toResponseBody())
            else -> Response.error(503, "".toResponseBody())
        }
    }
}
