package app.network2

import app.api.FileApi
import app.branding.ServerApiHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RetrofitServiceFactory(
    val networkUtil: ServerApiHelper,
    private val retrofit: Retrofit,
    private val noGsonRetrofit: Retrofit,
    private val selfSignTrustOkhttpClient: OkHttpClient
) {
    /**
     * Returns an instance of the given API service class, using the appropriate retrofit instance and
     * creating a new instance with a custom OkHttpClient if the user has trusted a self-signed
     * certificate.
     *
     * @param serviceClass The API service interface to create an instance of using Retrofit.
     * @return an instance of the requested service class using either the default `retrofit`
     * instance or a modified `retrofit` instance with a custom OkHttpClient that accepts
     * self-signed certificates.
     */
    fun <T> createService(serviceClass: Class<T>): T {

        // FileApi is the only service built on noGsonRetrofit. Every other class, including any
        // not listed here, gets the default retrofit.
        val retrofit: Retrofit = if (serviceClass == FileApi::class.java) {
            noGsonRetrofit
        } else {
            retrofit
        }

        // The preference is read on every call, so a change affects only services created
        // afterwards. Services created earlier keep the client they were built with.
        return if (networkUtil.loginPreferences.hasUserTrustedSelfSignedServer){
            // Rebuild the retrofit instance around the client that trusts the self-signed server
            retrofit.newBuilder()
                .client(selfSignTrustOkhttpClient)
                .build()
                .create(serviceClass);
        } else{
            retrofit.create(serviceClass);
        }

    }
}
