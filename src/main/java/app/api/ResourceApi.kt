/*
 * Declares Retrofit calls for browsing resources and resource groups, listing a resource's
 * accounts, syncing data for offline use, and setting or clearing favourite passwords. Each call
 * posts one serialized INPUT_DATA form field to the shared operation endpoint /api/json/request.
 * The two favourite calls share the same input shape and return IgnoreDetails.
 */
package app.api

import app.result.Result2
import com.calvodex.pam360.data.model.IgnoreDetails
import com.calvodex.pam360.data.model.OfflineResourceResponse
import com.calvodex.pam360.data.model.ResourceDetail
import com.calvodex.pam360.data.model.ResourceGroupDetail
import com.calvodex.pam360.data.model.ResourceMeta
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

interface ResourceApi {

    @POST("/api/json/request?OPERATION_NAME=REMOVE_FAVOURITEPASSWORD")
    @FormUrlEncoded
    suspend fun removeFavouritePassword(
        @Field("INPUT_DATA") accountStringifiedBody: String,
    ): Result2<IgnoreDetails>

    @POST("/api/json/request?OPERATION_NAME=GET_RESOURCEGROUPS")
    @FormUrlEncoded
    suspend fun getResourceGroups(
        @Field("INPUT_DATA") resourceGroupsStringifiedBody: String,
    ): Result2<List<ResourceGroupDetail>>

    @POST("/api/json/request?OPERATION_NAME=GET_RESOURCEACCOUNTLIST")
    @FormUrlEncoded
    suspend fun getResourceAccountList(
        @Field("INPUT_DATA") resourceAccountsStringifiedBody: String,
    ): Result2<ResourceDetail>

    /**
     * Here the caller supplies OPERATION_NAME as a query parameter instead of it being fixed in
     * the path. One method can therefore run several operations, but the caller must choose one
     * whose reply parses as a list of ResourceMeta.
     */
    @POST("/api/json/request")
    @FormUrlEncoded
    suspend fun getResources(
        @Query("OPERATION_NAME") operationName: String,
        @Field("INPUT_DATA") resourcesRequestStringifiedBody: String,
    ): Result2<List<ResourceMeta>>

    /**
     * Returns a list of OfflineResourceResponse from the sync operation, which is the data kept
     * for offline use.
     */
    @POST("/api/json/request?OPERATION_NAME=GET_SYNCPASSWORD")
    @FormUrlEncoded
    suspend fun getOfflineResources(
        @Field("INPUT_DATA") offlineResourceStringifiedBody: String,
    ): Result2<List<OfflineResourceResponse>>

    @POST("/api/json/request?OPERATION_NAME=SET_FAVOURITEPASSWORD")
    @FormUrlEncoded
    suspend fun setFavouritePassword(
        @Field("INPUT_DATA") accountStringifiedBody: String,
    ): Result2<IgnoreDetails>
}
