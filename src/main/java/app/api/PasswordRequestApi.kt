/*
 * Declares admin calls for password requests: listing requests, then approving, rejecting or
 * checking one in. All three admin actions post a serialized INPUT_DATA form field and return
 * PasswordRequestUpdatedStatus, so callers can handle their results the same way. Only the list
 * call is a GET, and it takes no input.
 */
package app.api

import app.result.Result2
import com.calvodex.pam360.data.model.PasswordRequestListResponse
import com.calvodex.pam360.data.model.PasswordRequestUpdatedStatus
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface PasswordRequestApi {

    @POST("/api/json/request?OPERATION_NAME=ADMIN_REQUEST_CHECKIN")
    @FormUrlEncoded
    suspend fun adminRequestCheckin(
        @Field("INPUT_DATA") param: String,
    ): Result2<PasswordRequestUpdatedStatus>

    @POST("/api/json/request?OPERATION_NAME=ADMIN_REQUEST_APPROVE")
    @FormUrlEncoded
    suspend fun adminRequestApprove(
        @Field("INPUT_DATA") param: String,
    ): Result2<PasswordRequestUpdatedStatus>

    @GET(value = "/api/json/request?OPERATION_NAME=GET_PASSWORDREQUEST")
    suspend fun getPasswordRequests(): Result2<List<PasswordRequestListResponse>>

    @POST("/api/json/request?OPERATION_NAME=ADMIN_REQUEST_REJECT")
    @FormUrlEncoded
    suspend fun adminRequestReject(
        @Field("INPUT_DATA") param: String,
    ): Result2<PasswordRequestUpdatedStatus>
}
