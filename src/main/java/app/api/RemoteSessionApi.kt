/*
 * Declares one POST that fetches an OTP for a remote session. It sends the resource and account
 * ids as query parameters and the rest of the request as the INPUT_DATA form field.
 */
package app.api

import app.result.Result2
import com.calvodex.pam360.data.model.RemoteSessionOtpDetails
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

interface RemoteSessionApi {

    @POST("/api/json/request?OPERATION_NAME=GET_OTPFORREMOTESESSION")
    @FormUrlEncoded
    suspend fun getRemoteSessionOtp(
        @Query("RESOURCEID") resourceId: String,
        @Query("ACCOUNTID") accountId: String,
        @Field("INPUT_DATA") otpRequestStringifiedBody: String,
    ): Result2<RemoteSessionOtpDetails>
}
