/*
 * Sends an HTTP POST with OkHttp and returns the response body as a string, picking the body
 * format from the runtime type of the request object. performRequest builds a fresh client through
 * getTTLSOkHttpClient, then posts a JSON body, a multipart form with one part per file, or a
 * bitmap compressed to PNG as a multipart part. Every request carries the caller's headers plus a
 * User-Agent header. A null or unrecognised request sends nothing and yields null, and any
 * exception inside the request branches is logged and also yields null.
 */
package com.zoho.zanalytics

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.HashMap

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class OkHttp3Stack : NetworkStack {
    override fun performRequest(
            url: String,
            method: String,
            request: Any?,
            headers: HashMap<String, String>,
            userAgent: String
    ): String? {
        // A new client is built on every call, so no connections or settings are shared between
        // calls of performRequest.
        var okHttpClient: OkHttpClient = getTTLSOkHttpClient()
        Utils.log("ZAnalytics Running network operation in OkHttp3 Stack...")
        Utils.log(url)
        return try {
            var result: String? = null
            // There is no else branch, so null or any other type leaves result null and no request
            // is sent.
            when (request) {
                null -> {}
                is JSONRequest -> {
                    val mediaType: MediaType = "application/json; charset=utf-8".toMediaType()
                    val rBody = RequestBody.create(mediaType, request.body)
                    val builder = Request.Builder()
                    builder.url(url)
                    // addHeader appends rather than replaces, so a caller header named User-Agent
                    // is sent alongside the one added next.
                    headers.forEach { (k, values) ->
                        builder.addHeader(k, values)
                    }
                    val reqBuilder = builder.addHeader("User-Agent", userAgent).post(rBody)
                    // execute blocks the calling thread until the response arrives, and the body
                    // is read whatever the status code.
                    val resp = okHttpClient.newCall(reqBuilder.build()).execute()
                    // string() reads the whole body and closes it; a missing body makes !! throw,
                    // which the catch below turns into null.
                    val bytes = resp.body!!.string()
                    result = bytes
                }
                is FileRequest -> {
                    val mediaType: MediaType = "text/plain; charset=utf-8".toMediaType()
                    val fReq = request
                    val multipartBody = MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart(fReq.fileName.split("\\.".toRegex())[0], fReq.fileName, RequestBody.create(mediaType, fReq.content))
                            .build()
                    val mBuilder = Request.Builder()
                    mBuilder.url(url)
                    headers.forEach { (k, values) ->
                        mBuilder.addHeader(k, values)
                    }
                    val request = mBuilder.addHeader("User-Agent", userAgent).post(multipartBody)
                    val resp = okHttpClient.newCall(request.build()).execute()
                    val bytes = resp.body!!.string()
                    result = bytes
                }
                is ImageRequest -> {
                    val mediaType: MediaType = "image/png".toMediaType()
                    val iReq = request
                    val stream = ByteArrayOutputStream()
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    iReq.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    val byteArray = stream.toByteArray()
                    if (null == byteArray)
                        return null
                    // The image part always uses this fixed value as both its form name and its
                    // filename.
                    val filePath = "bug"
                    val multipartBody = MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart(filePath, filePath, byteArray.toRequestBody(mediaType, 0, byteArray.size))
                            .build()
                    val builder = Request.Builder()
                    builder.url(url)
                    builder.addHeader("User-Agent", userAgent)
                    headers.forEach { (k, values) ->
                        builder.addHeader(k, values)
                    }
                    val request = builder.post(multipartBody)
                    val resp = okHttpClient.newCall(request.build()).execute()
                    val bytes = resp.body!!.string()
                    result = bytes
                }
                is List<*> -> {
                    val mediaType: MediaType = "text/plain; charset=utf-8".toMediaType()
                    val list = request
                    val multipartBuilder = MultipartBody.Builder()
                            .setType(MultipartBody.FORM)

                    (list as List<FileRequest>).forEach { item ->
                        multipartBuilder.addFormDataPart(item.fileName.split("\\.".toRegex())[0], item.fileName, RequestBody.create(mediaType, item.content))
                    }
                    val multipartBody = multipartBuilder.build()
                    val builder = Request.Builder()
                    builder.addHeader("User-Agent", userAgent)
                    builder.url(url)
                    headers.forEach { (k, values) ->
                        builder.addHeader(k, values)
                    }
                    val request = builder.post(multipartBody)
                    val response = okHttpClient.newCall(request.build()).execute()
                    val bytes = response.body!!.string()
                    result = bytes
                }
            }
            Utils.log(result)
            return result
        } catch (e: Exception) {
            // IO failures, failed casts and missing bodies all end here as a logged exception and
            // a null result.
            Utils.logException(e)
            null
        }
    }

    // Client using the platform's default trust manager with ZAnalyticsSocketFactory; plain client if setup fails.
    private fun getTTLSOkHttpClient(): OkHttpClient {
        try {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the platform's installed CA certificates.
            factory.init(null as KeyStore?)
            val trustManagers = factory.trustManagers
            // Exactly one X509TrustManager is required, because OkHttp takes a single trust
            // manager alongside the socket factory.
            if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
            } else {
                val trustManager = trustManagers[0] as X509TrustManager
                SSLContext.getInstance("TLS").init(null, arrayOf<TrustManager>(trustManager), null)
                // OkHttp uses this trust manager to clean and verify certificate chains for
                // connections made through the custom socket factory.
                return OkHttpClient.Builder().sslSocketFactory(ZAnalyticsSocketFactory(), trustManager).build()
            }
        } catch (e: NoSuchAlgorithmException) {
        } catch (e: KeyStoreException) {
        } catch (e: KeyManagementException) {
        }
        // Reached only after one of the three caught exceptions, giving a client with OkHttp's
        // default TLS settings.
        return OkHttpClient()
    }
}
