/*
 * Declares Retrofit endpoints for sign-in and session handling: first and second authentication
 * factors, user details, feature roles, server details and settings, OTP reset, smart-login
 * validation, audits and logout. KeyNames tags some calls with lists of key names, and Timeouts
 * gives one call its own connect, read and write limits. secondAuth and secondAuthLongTimeout both
 * take FIRSTFACTORSECRETKEY, so the caller must already hold that value before it sends a second
 * factor.
 */
package app.api

import app.result.Result2
import com.calvodex.pam360.data.model.GeneralSettingsResponse
import com.calvodex.pam360.data.model.AddAuditDetails
import com.calvodex.pam360.data.model.AuthenticationDetails
import com.calvodex.pam360.data.model.IgnoreDetails
import com.calvodex.pam360.data.model.ServerDetailsResponse
import network.KeyNames
import network.Timeouts
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

interface AuthApi {

    @KeyNames(keyName = ["auth_token", "session_id"])
    @POST("/api/json/secondauth")
    @FormUrlEncoded
    suspend fun secondAuth(
        @Field("USERNAME") userName: String,
        @Field("FIRSTFACTORSECRETKEY") firstFactorSecretKey: String,
        @Field("SECONDAUTHMODE") secondAuthMode: String,
        @Field("SECONDPASSWORD") secondPassword: String,
    ): Result2<AuthenticationDetails>

    /**
     * Uses the same path as secondAuth but sends no SECONDPASSWORD and carries no KeyNames. Its
     * Timeouts annotation sets connect, read and write limits of 240 seconds each, so a single
     * phase can wait up to four minutes.
     */
    @Timeouts(connectionTimeout = 240, readTimeout = 240, unit = TimeUnit.SECONDS, writeTimeout = 240)
    @POST("/api/json/secondauth")
    @FormUrlEncoded
    suspend fun secondAuthLongTimeout(
        @Field("USERNAME") userName: String,
        @Field("FIRSTFACTORSECRETKEY") firstFactorSecretKey: String,
        @Field("SECONDAUTHMODE") secondAuthMode: String,
    ): Result2<AuthenticationDetails>

    /**
     * A GET with no inputs that returns the same AuthenticationDetails type as the two auth steps.
     */
    @GET("/api/json/request?OPERATION_NAME=GET_USER_DETAILS")
    suspend fun getUserDetails(): Result2<AuthenticationDetails>

    /**
     * Sends orgName as an HTTP header rather than a form field and carries the same KeyNames pair
     * as firstAuth and secondAuth.
     */
    @KeyNames(keyName = ["auth_token", "session_id"])
    @POST("/restapi/json/v1/tfa/otp")
    @FormUrlEncoded
    suspend fun resetOtp(
        @Header("orgName") orgName: String,
        @Field("INPUT_DATA") resetOTPBody: String,
    ): Result2<IgnoreDetails>

    /**
     * The online audit posts to a REST path and returns AddAuditDetails. addOfflineAudit below
     * uses the operation endpoint instead and returns only IgnoreDetails.
     */
    @POST("/restapi/json/v1/audit")
    @FormUrlEncoded
    suspend fun addAudit(
        @Field("INPUT_DATA") auditBody: String,
    ): Result2<AddAuditDetails>

    @POST("/api/json/request?OPERATION_NAME=ADD_OFFLINEAUDIT")
    @FormUrlEncoded
    suspend fun addOfflineAudit(
        @Field("INPUT_DATA") auditBody: String,
    ): Result2<IgnoreDetails>

    @GET
    @KeyNames(keyName = ["auth_token", "base_url", "session_id"])
    suspend fun getServerDetails(
        @Url baseUrl: String,
    ): Result2<ServerDetailsResponse>

    @GET(value = "/restapi/json/v1/user/featureroles")
    suspend fun getFeatureRoles(): Result2<List<String>>

    @GET(value = "/restapi/json/v1/server/settings")
    suspend fun getGeneralSettings(@Header("orgName") orgName: String): Result2<GeneralSettingsResponse>

    /**
     * DOMAINNAME has no default value; a null one (LOCAL) is left out of the form.
     */
    @POST(value = "/api/json/firstauth")
    @FormUrlEncoded
    @KeyNames(keyName = ["auth_token", "session_id"])
    suspend fun firstAuth(
        @Field("USERNAME") userName: String,
        @Field("PASSWORD") passWord: String,
        @Field("FIRSTAUTHMODE") firstAuthMode: String,
        @Field("DOMAINNAME") domainName: String?,
    ): Result2<AuthenticationDetails>

    @POST(value = "/api/json/request?OPERATION_NAME=LOGOUT_USER")
    suspend fun logoutUser(): Result2<IgnoreDetails>

    @POST(value = "/restapi/json/v1/user/QRCode/validate")
    @FormUrlEncoded
    suspend fun validateSmartLogin(
        @Header("orgName") orgName: String,
        @Field("INPUT_DATA") smartLoginBody: String,
    ): Result2<IgnoreDetails>
}
