/*
 * Declares one form POST that downloads a certificate. It returns Retrofit's raw Response with an
 * OkHttp ResponseBody instead of Result2, so the caller checks the status and reads the bytes
 * itself.
 */
package app.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface FileApi {

    @POST("/api/json/request?OPERATION_NAME=DOWNLOAD_CERTIFICATE")
    @FormUrlEncoded
    suspend fun downloadCertificate(
        @Field("INPUT_DATA") fileStringifiedRequestBody: String,
    ): Response<ResponseBody>
}
