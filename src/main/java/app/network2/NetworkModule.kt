package app.network2

import android.content.Context
import app.branding.ServerApiHelper
import app.network.PamCallAdapterFactory
import com.calvodex.pam360.data.util.GsonUtil
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import network.KeyNames
import network.Timeouts
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The HTTP clients and Retrofit instances that RetrofitServiceFactory takes. Every request goes to
 * the saved server and carries the session headers that the server gave at sign-in (see
 * [sessionInterceptor]).
 */
object NetworkModule {

    /** The base URL that Retrofit needs; each request is moved to the saved server's URL. */
    private const val PLACEHOLDER_BASE_URL = "https://server.invalid/"

    fun provideOkHttpClient(networkUtil: ServerApiHelper): OkHttpClient {
        val trustManager = RecordingTrustManager(networkUtil)
        val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), SecureRandom()) }
        val systemHostnames = HttpsURLConnection.getDefaultHostnameVerifier()
        return baseClient(networkUtil).sslSocketFactory(sslContext.socketFactory, trustManager)
            .hostnameVerifier(HostnameVerifier { host, session ->
                systemHostnames.verify(host, session) ||
                    (session.peerCertificates.firstOrNull() as? X509Certificate)?.let(trustManager.trusted::isTrusted) == true
            })
            .build()
    }

    /** A client that also accepts the server whose certificate the user has trusted. */
    fun provideSelfSignTrustOkHttpClient(networkUtil: ServerApiHelper): OkHttpClient {
        val trustManager = TrustedServerTrustManager(networkUtil)
        val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), SecureRandom()) }
        return baseClient(networkUtil)
            .sslSocketFactory(sslContext.socketFactory, trustManager)
            .hostnameVerifier(HostnameVerifier { _, session ->
                (session.peerCertificates.firstOrNull() as? X509Certificate)?.let(trustManager::isTrusted) == true
            })
            .build()
    }

    fun provideRetrofit(context: Context, networkUtil: ServerApiHelper, gsonUtil: GsonUtil, client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(PLACEHOLDER_BASE_URL)
            .client(client)
            .addCallAdapterFactory(PamCallAdapterFactory(context, networkUtil, gsonUtil))
            .addConverterFactory(GsonConverterFactory.create(gsonUtil.getGson()))
            .build()

    /** For replies read as raw bytes (file downloads). */
    fun provideNoGsonRetrofit(client: OkHttpClient): Retrofit =
        Retrofit.Builder().baseUrl(PLACEHOLDER_BASE_URL).client(client).build()

    private fun baseClient(networkUtil: ServerApiHelper) = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(sessionInterceptor(networkUtil))

    /**
     * Moves the request to the saved server and adds AUTHTOKEN, SESSIONID and JSESSIONIOTP, except
     * what the method's [KeyNames] leaves out; applies the method's [Timeouts].
     */
    private fun sessionInterceptor(networkUtil: ServerApiHelper) = Interceptor { chain ->
        val request = chain.request()
        val method = request.tag(Invocation::class.java)?.method()
        val skipped = method?.getAnnotation(KeyNames::class.java)?.keyName?.toSet().orEmpty()
        val builder = request.newBuilder()
        if ("base_url" !in skipped) {
            val server = networkUtil.serverPreferences.serverUrl.trimEnd('/').toHttpUrl()
            val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port)
                .encodedPath(server.encodedPath.trimEnd('/') + request.url.encodedPath)
                .build()
            builder.url(url)
        }
        if ("auth_token" !in skipped) {
            networkUtil.loginPreferences.authKey.takeIf { it.isNotEmpty() }?.let { builder.header("AUTHTOKEN", it) }
        }
        if ("session_id" !in skipped) {
            networkUtil.loginPreferences.loginSessionID.takeIf { it.isNotEmpty() }?.let { builder.header("SESSIONID", it) }
            networkUtil.cachedBuildNumber.takeIf { it.isNotEmpty() }?.let { builder.header("JSESSIONIOTP", it) }
        }
        var timedChain = chain
        method?.getAnnotation(Timeouts::class.java)?.let {
            timedChain = chain.withConnectTimeout(it.connectionTimeout, it.unit)
                .withReadTimeout(it.readTimeout, it.unit)
                .withWriteTimeout(it.writeTimeout, it.unit)
        }
        timedChain.proceed(builder.build())
    }

    /** The SHA-256 fingerprint of a certificate, as hex byte pairs joined by colons. */
    fun fingerprint(certificate: X509Certificate): String =
        MessageDigest.getInstance("SHA-256").digest(certificate.encoded).joinToString(":") { "%02X".format(it) }

    /**
     * The system's trust and the server that the user trusted; it keeps the fingerprint of a
     * certificate that it refuses in [ServerApiHelper.serverUrl], so that the user can be asked.
     */
    private class RecordingTrustManager(private val networkUtil: ServerApiHelper) : X509TrustManager {
        val trusted = TrustedServerTrustManager(networkUtil)

        private val system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }.trustManagers.filterIsInstance<X509TrustManager>().first()

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
            if (chain.isNotEmpty() && trusted.isTrusted(chain[0])) return
            try {
                system.checkServerTrusted(chain, authType)
            } catch (e: java.security.cert.CertificateException) {
                if (chain.isNotEmpty()) networkUtil.serverUrl = fingerprint(chain[0])
                throw e
            }
        }

        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) =
            system.checkClientTrusted(chain, authType)

        override fun getAcceptedIssuers(): Array<X509Certificate> = system.acceptedIssuers
    }

    /** Trusts a server certificate only when its fingerprint is the one the user trusted. */
    private class TrustedServerTrustManager(private val networkUtil: ServerApiHelper) : X509TrustManager {
        fun isTrusted(certificate: X509Certificate): Boolean =
            networkUtil.loginPreferences.hasUserTrustedSelfSignedServer &&
                fingerprint(certificate) == networkUtil.loginPreferences.trustedServerFingerprint

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
            if (chain.isEmpty() || !isTrusted(chain[0])) throw java.security.cert.CertificateException("server not trusted")
        }

        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) =
            throw java.security.cert.CertificateException("no client certificates")

        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }
}
