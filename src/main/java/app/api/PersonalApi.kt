/*
 * Declares Retrofit calls for a personal store: reading its info, checking the passphrase, paging
 * categories, paging and searching entries in a category, reading a category's fields, adding and
 * updating accounts, and setting or clearing favourites. Every call except
 * getPersonalPassphraseInfo sends the passphrase as an HTTP header, so the caller must hold it
 * before any category or account request. Paging calls take STARTINDEX and LIMIT as query
 * integers.
 */
package app.api

import app.result.Result2
import com.calvodex.pam360.data.model.IgnoreDetails
import com.calvodex.pam360.data.model.TelnoVanAccountsResponse
import com.calvodex.pam360.data.model.TelnoVanFieldsResponse
import com.calvodex.pam360.data.model.TelnoVanResponse
import com.calvodex.pam360.data.model.PersonalPassphraseInfo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PersonalApi {

    @GET("/restapi/json/v1/personal")
    suspend fun getPersonalPassphraseInfo(): Result2<PersonalPassphraseInfo>

    /**
     * A PUT with both ids in the path targets an existing entry. addPersonalAccount below posts to
     * the category's accounts collection and needs only categoryId.
     */
    @PUT("/restapi/json/v1/personal/categories/{categoryId}/accounts/{accountId}")
    @FormUrlEncoded
    suspend fun updatePersonalAccount(
        @Header("passphrase") passphrase: String,
        @Path("categoryId") categoryId: String,
        @Path("accountId") accountId: String,
        @Field("INPUT_DATA") detailsStringifiedData: String,
    ): Result2<IgnoreDetails>

    @POST("/restapi/json/v1/personal/categories/{categoryId}/accounts")
    @FormUrlEncoded
    suspend fun addPersonalAccount(
        @Header("passphrase") passphrase: String,
        @Path("categoryId") categoryId: String,
        @Field("INPUT_DATA") detailsStringifiedData: String,
    ): Result2<IgnoreDetails>

    /**
     * Favourite toggles use GET rather than POST or PUT, carry the ids in the path and send no
     * body.
     */
    @GET("/restapi/json/v1/personal/categories/{categoryId}/accounts/{accountId}/removefavourite")
    suspend fun removeFavourite(
        @Header("passphrase") passphrase: String,
        @Path("categoryId") categoryId: String,
        @Path("accountId") accountId: String,
    ): Result2<IgnoreDetails>

    /**
     * destination fills the last path segment, so one method serves several sub-lists of a
     * category. A null query is left out of the URL by Retrofit, so the page is returned
     * unfiltered.
     */
    @GET(value = "/restapi/json/v1/personal/categories/{categoryId}/{destination}")
    suspend fun getTelnoVanAccounts(
        @Header("passphrase") passphrase: String,
        @Path("categoryId") categoryId: String,
        @Path("destination") destination: String,
        @Query("STARTINDEX") startIndex: Int,
        @Query("LIMIT") limit: Int,
        @Query("SEARCHVALUE") query: String?,
    ): Result2<TelnoVanAccountsResponse>

    @GET("/restapi/json/v1/personal/categories/{categoryId}/accounts/{accountId}/setfavourite")
    suspend fun setFavourite(
        @Header("passphrase") passphrase: String,
        @Path("categoryId") categoryId: String,
        @Path("accountId") accountId: String,
    ): Result2<IgnoreDetails>

    /**
     * Sends only the passphrase header. A Result2 failure here is the signal the caller has before
     * it uses that passphrase elsewhere.
     */
    @GET("/restapi/json/v1/personal/passphrasecheck")
    suspend fun checkPassphrase(
        @Header("passphrase") passphrase: String,
    ): Result2<IgnoreDetails>

    @GET("/restapi/json/v1/personal/categories")
    suspend fun getPersonalCategories(
        @Header("passphrase") passphrase: String,
        @Query("STARTINDEX") startIndex: Int,
        @Query("LIMIT") limit: Int,
    ): Result2<TelnoVanResponse>

    @GET("/restapi/json/v1/personal/categories/{categoryId}/fields")
    suspend fun getTelnoVanFields(
        @Header("passphrase") passphrase: String,
        @Path("categoryId") categoryId: String,
    ): Result2<TelnoVanFieldsResponse>
}
