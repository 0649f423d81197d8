/*
 * Declares Retrofit calls that list password policies, generate a password under a policy and
 * validate a candidate password sent as INPUT_DATA.
 */
package app.api

import app.result.Result2
import com.calvodex.pam360.data.model.GeneratedPassword
import com.calvodex.pam360.data.model.IgnoreDetails
import com.calvodex.pam360.data.model.PasswordPoliciesList
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Tag

interface PasswordPolicyApi {

    @GET("/restapi/json/v1/passwords/policies")
    suspend fun getPasswordPolicies(): Result2<PasswordPoliciesList>

    @GET("/restapi/json/v1/passwords/generate")
    suspend fun generatePassword(
        @Query("INPUT_DATA") policy: String,
        @Tag tagName: String,
    ): Result2<GeneratedPassword>

    @POST("/restapi/json/v1/passwords/validate")
    @FormUrlEncoded
    suspend fun validatePassword(
        @Field("INPUT_DATA") passwordBody: String,
    ): Result2<IgnoreDetails>
}
