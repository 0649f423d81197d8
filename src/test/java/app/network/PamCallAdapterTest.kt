package app.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.api.AccountApi
import app.api.AuthApi
import app.branding.ServerApiHelper
import app.network2.NetworkModule
import app.network2.RetrofitServiceFactory
import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import androidx.room.InvalidationTracker
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.data.model.AuthenticationDetails
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.ServerPreferences
import crypto.CryptoUtil
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.keystore.AndroidKeyStoreProvider

/** Server replies through the app's Retrofit services, call adapters and session interceptor. */
@RunWith(RobolectricTestRunner::class)
class PamCallAdapterTest {
    private val server = MockWebServer()
    private lateinit var loginPreferences: LoginPreferences
    private lateinit var serverPreferences: ServerPreferences
    private lateinit var factory: RetrofitServiceFactory

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val cryptoUtil = CryptoUtil(context)
        val gsonUtil = GsonUtil(context)
        loginPreferences = LoginPreferences(context, cryptoUtil, gsonUtil.getGson())
        serverPreferences = ServerPreferences(context, cryptoUtil, gsonUtil.getGson())
        val helper = ServerApiHelper(context, serverPreferences, loginPreferences,
            OrganizationPreferences(context, cryptoUtil, gsonUtil.getGson(), database(context)))
        server.start()
        serverPreferences.serverUrl = server.url("/").toString()
        val client = NetworkModule.provideOkHttpClient(helper)
        factory = RetrofitServiceFactory(helper, NetworkModule.provideRetrofit(context, helper, gsonUtil, client),
            NetworkModule.provideNoGsonRetrofit(client), NetworkModule.provideSelfSignTrustOkHttpClient(helper))
    }

    /** The organisation store takes the database only for its offline-cache switch, unused here. */
    private fun database(context: Context): AppDatabase = object : AppDatabase() {
        override fun createInvalidationTracker() = InvalidationTracker(this)
        override fun clearAllTables() = Unit
        override fun getPersonalDao() = throw UnsupportedOperationException()
        override fun getOfflineDao() = throw UnsupportedOperationException()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun reply(name: String, status: String, message: String, details: String? = null, code: Int = 200, statusCode: Int? = null) =
        MockResponse().setResponseCode(code).setBody(
            """{"operation":{"name":"$name","result":{"status":"$status","message":"$message"${statusCode?.let { ",\"statusCode\":$it" } ?: ""}},""" +
                (details?.let { "\"Details\":$it," } ?: "") + "\"totalRows\":3}}"
        )

    @Test
    fun successBecomesResultWithDetailsAndRowsAndSessionIsSentBack() = runBlocking {
        server.enqueue(reply("Authentication", "Success", "Logged in",
            """{"USERID":"7","USERLOGINNAME":"alice","ISSECONDFACTORENABLED":"true","SECONDFACTOR":"GOOGLE_AUTH"}""")
            .addHeader("SESSIONID", "s-42"))
        server.enqueue(reply("GET_USER_DETAILS", "Success", "ok", """{"USERID":"7"}"""))
        val api = factory.createService(AuthApi::class.java) as AuthApi

        val result = api.firstAuth("alice", "pw", "LOCAL", "") as SuccessResult<*>
        val details = result.data as AuthenticationDetails
        assertEquals("7", details.userId)
        assertTrue(details.isSecondFactorEnabled)
        assertEquals(3, result.totalResults)
        assertEquals("Logged in", result.message)
        assertEquals("USERNAME=alice&PASSWORD=pw&FIRSTAUTHMODE=LOCAL&DOMAINNAME=", server.takeRequest().body.readUtf8())

        // the session id of an authentication reply goes with the next call
        api.getUserDetails()
        assertEquals("s-42", server.takeRequest().getHeader("SESSIONID"))
    }

    @Test
    fun failuresBecomeApiErrors() = runBlocking {
        val api = factory.createService(AuthApi::class.java) as AuthApi
        // status false in a normal reply: the app's code -1 and the server's message
        server.enqueue(reply("Authentication", "Failed", "Invalid credentials"))
        assertEquals(ApiError(-1, "Invalid credentials"), api.firstAuth("alice", "bad", "LOCAL", ""))
        // an HTTP error whose body is a PAM reply: the server's status code and message
        server.enqueue(reply("Authentication", "Failed", "Locked", code = 403, statusCode = 4003))
        assertEquals(ApiError(4003, "Locked"), api.firstAuth("alice", "bad", "LOCAL", ""))
    }

    @Test
    fun refusedConnectionBecomesNetworkFailure() = runBlocking {
        server.shutdown()
        val result = (factory.createService(AuthApi::class.java) as AuthApi).logoutUser()
        assertTrue(result is NetworkFailure)
    }

    @Test
    fun reasonRequiredPasswordFetchGivesCode600() = runBlocking {
        val api = factory.createService(AccountApi::class.java) as AccountApi
        server.enqueue(reply("GET_PASSWORD", "Success", "ok", """{"PASSWORD":"REASON REQUIRED"}"""))
        assertEquals(600, (api.getPassword("{}") as ApiError).code)
        server.enqueue(reply("GET_PASSWORD", "Failed", "Provide a reason to retrieve the password."))
        assertEquals(600, (api.getPassword("{}") as ApiError).code)
    }
}
