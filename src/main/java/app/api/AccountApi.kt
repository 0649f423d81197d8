/*
 * Declares Retrofit suspend endpoints for account work: reading account attributes and TOTP
 * details, requesting, checking out, checking in and reading passwords, and updating an account.
 * Most calls send their whole payload as one form field, INPUT_DATA, which holds a string the
 * caller has already serialized. Operation-style calls pick their action with the OPERATION_NAME
 * query fixed in the path. REST-style calls put ids in the URL path. Each reply is wrapped in
 * Result2.
 */
package app.api

import app.result.Result2
import com.calvodex.pam360.data.model.AccountDetails
import com.calvodex.pam360.data.model.AccountPassword
import com.calvodex.pam360.data.model.AdvancedSearchFilter
import com.calvodex.pam360.data.model.IgnoreDetails
import com.calvodex.pam360.data.model.TotpDetails
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface AccountApi {

    @POST("/api/json/request?OPERATION_NAME=GET_ACCOUNTATTRIBUTES")
    @FormUrlEncoded
    suspend fun fetchAccountDetails(
        @Field("INPUT_DATA") accountDetailStringifiedRequestBody: String,
    ): Result2<AccountDetails>

    /**
     * A GET with no body; Retrofit places the account id into the path segment and URL-encodes it.
     */
    @GET(value = "/restapi/json/v1/accounts/{accountId}/totp")
    suspend fun getTotpDetails(
        @Path("accountId") accountId: String,
    ): Result2<TotpDetails>

    /**
     * Returns the same AccountDetails model as fetchAccountDetails, as do requestCheckout and
     * requestCheckin, so callers read every request outcome from that one type.
     */
    @POST(value = "/api/json/request?OPERATION_NAME=REQUEST_PASSWORD")
    @FormUrlEncoded
    suspend fun requestPassword(
        @Field("INPUT_DATA") accountPasswordStringifiedRequestBody: String,
    ): Result2<AccountDetails>

    @GET("/api/json/request?OPERATION_NAME=GET_SEARCHCOLUMNS")
    suspend fun getAdvancedSearchFilters(): Result2<List<AdvancedSearchFilter>>

    @POST("/api/json/request?OPERATION_NAME=REQUEST_CHECKOUT")
    @FormUrlEncoded
    suspend fun requestCheckout(
        @Field("INPUT_DATA") accountPasswordStringifiedRequestBody: String,
    ): Result2<AccountDetails>

    @POST("/api/json/request?OPERATION_NAME=REQUEST_CHECKIN")
    @FormUrlEncoded
    suspend fun requestCheckin(
        @Field("INPUT_DATA") accountPasswordStringifiedRequestBody: String,
    ): Result2<AccountDetails>

    @POST("/api/json/request?OPERATION_NAME=GET_PASSWORD")
    @FormUrlEncoded
    suspend fun getPassword(
        @Field("INPUT_DATA") accountPasswordStringifiedRequestBody: String,
    ): Result2<AccountPassword>

    /**
     * Both ids are required path segments, and the body still travels as the INPUT_DATA form field
     * even though this is a PUT.
     */
    @PUT("/restapi/json/v1/resources/{resourceId}/accounts/{accountId}")
    @FormUrlEncoded
    suspend fun updateAccount(
        @Path("resourceId") resourceId: String,
        @Path("accountId") accountId: String,
        @Field("INPUT_DATA") totpDetailsStringifiedRequestBody: String,
    ): Result2<IgnoreDetails>
}
