/*
 * Declares Retrofit calls for certificates, certificate signing requests and SSH keys: listing
 * each kind, reading one certificate's details, and creating a CSR or a certificate. All input
 * goes as the INPUT_DATA query parameter, even on the two POSTs, which therefore carry no body.
 */
package app.api

import app.result.Result2
import com.calvodex.pam360.data.model.CSRCreationResponse
import com.calvodex.pam360.data.model.CSRListDetail
import com.calvodex.pam360.data.model.CertDetails
import com.calvodex.pam360.data.model.CertMeta
import com.calvodex.pam360.data.model.SSHKeyDetail
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PkiApi {

    /**
     * Returns a list even though it takes a single input.
     */
    @GET("/api/pki/restapi/getCertificateDetails")
    suspend fun getCertificateDetails(
        @Query("INPUT_DATA") auditBody: String,
    ): Result2<List<CertDetails>>

    @GET("/api/pki/restapi/getCSRList")
    suspend fun getCsrList(): Result2<List<CSRListDetail>>

    @GET("/api/pki/restapi/getAllSSLCertificates")
    suspend fun getAllSslCertificates(): Result2<List<CertMeta>>

    @POST("/api/pki/restapi/createCSR")
    suspend fun createCsr(
        @Query("INPUT_DATA") detailsStringifiedData: String,
    ): Result2<List<CSRCreationResponse>>

    @GET("/api/pki/restapi/getAllSSHKeys")
    suspend fun getAllSshKeys(): Result2<List<SSHKeyDetail>>

    /**
     * Result2<*> leaves the payload type open, so callers get no typed result back from
     * certificate creation.
     */
    @POST("/api/pki/restapi/createCertificate")
    suspend fun createCertificate(
        @Query("INPUT_DATA") detailsStringifiedData: String,
    ): Result2<*>
}
