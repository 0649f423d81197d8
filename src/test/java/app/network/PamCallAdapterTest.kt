/*
 * Sends calls built by the app's own RetrofitServiceFactory to a MockWebServer and checks how
 * replies map to SuccessResult, ApiError and NetworkFailure. setUp starts the server and writes
 * its URL into the server preferences before taking the factory from the singleton component, so
 * services created afterwards target it. reply builds the JSON envelope the adapters parse:
 * operation name, result status and message, an optional statusCode and Details, and totalRows of
 * 3. Each test enqueues replies in the order its calls are made, and tearDown shuts the server
 * down.
 */
package app.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.api.AccountApi
import app.api.AuthApi
import app.network2.RetrofitServiceFactory
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import com.calvodex.pam360.data.model.AuthenticationDetails
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.calvodex.pam360.PamTestRunner

/** Server replies through the app's Retrofit services, call adapters and session interceptor. */
@RunWith(PamTestRunner::class)
class PamCallAdapterTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own server.
     */
    private val server = MockWebServer()
    private lateinit var factory: RetrofitServiceFactory

    @Before
    fun setUp() {
        // the app's own component, as the Application made it
        val component = ((ApplicationProvider.getApplicationContext<Context>() as GeneratedComponentManager<*>)
            .generatedComponent() as HiltComponentHolder).singletonComponent
        server.start()
        // The URL must be stored before the factory is taken on the next line.
        component.provideServerPreferencesProvider.get().serverUrl = server.url("/").toString()
        factory = component.retrofitServiceFactoryProvider.get()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * For example, reply("X", "Failed", "m", code = 403, statusCode = 4003) gives HTTP 403 with
     * {"operation":{"name":"X","result":{"status":"Failed","message":"m","statusCode":4003},"totalRows":3}}.
     */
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
        // Queued for the follow-up call that checks the session header.
        server.enqueue(reply("GET_USER_DETAILS", "Success", "ok", """{"USERID":"7"}"""))
        val api = factory.createService(AuthApi::class.java) as AuthApi

        val result = api.firstAuth("alice", "pw", "LOCAL", "") as SuccessResult<*>
        val details = result.data as AuthenticationDetails
        assertEquals("7", details.userId)
        assertTrue(details.isSecondFactorEnabled)
        // totalRows in the envelope becomes totalResults.
        assertEquals(3, result.totalResults)
        assertEquals("Logged in", result.message)
        // The credentials go form-encoded in parameter order; an empty domain still sends
        // DOMAINNAME with no value.
        assertEquals("USERNAME=alice&PASSWORD=pw&FIRSTAUTHMODE=LOCAL&DOMAINNAME=", server.takeRequest().body.readUtf8())

        // the session id of an authentication reply goes with the next call
        api.getUserDetails()
        // The SESSIONID header of the authentication reply is sent back on the next request.
        assertEquals("s-42", server.takeRequest().getHeader("SESSIONID"))
    }

    @Test
    fun failuresBecomeApiErrors() = runBlocking {
        val api = factory.createService(AuthApi::class.java) as AuthApi
        // status false in a normal reply: the app's code -1 and the server's message
        server.enqueue(reply("Authentication", "Failed", "Invalid credentials"))
        // A failed status in an HTTP 200 reply gives code -1 with the server's message.
        assertEquals(ApiError(-1, "Invalid credentials"), api.firstAuth("alice", "bad", "LOCAL", ""))
        // an HTTP error whose body is a PAM reply: the server's status code and message
        server.enqueue(reply("Authentication", "Failed", "Locked", code = 403, statusCode = 4003))
        // For an HTTP error, the body's statusCode 4003 is used instead of the HTTP 403.
        assertEquals(ApiError(4003, "Locked"), api.firstAuth("alice", "bad", "LOCAL", ""))
    }

    @Test
    fun refusedConnectionBecomesNetworkFailure() = runBlocking {
        // Shut down before the call so the connection is refused; tearDown shuts it down again
        // afterwards.
        server.shutdown()
        val result = (factory.createService(AuthApi::class.java) as AuthApi).logoutUser()
        assertTrue(result is NetworkFailure)
    }

    @Test
    fun reasonRequiredPasswordFetchGivesCode600() = runBlocking {
        val api = factory.createService(AccountApi::class.java) as AccountApi
        server.enqueue(reply("GET_PASSWORD", "Success", "ok", """{"PASSWORD":"REASON REQUIRED"}"""))
        // A password of "REASON REQUIRED" in a success reply and a failed reply asking for a
        // reason both give code 600.
        assertEquals(600, (api.getPassword("{}") as ApiError).code)
        server.enqueue(reply("GET_PASSWORD", "Failed", "Provide a reason to retrieve the password."))
        assertEquals(600, (api.getPassword("{}") as ApiError).code)
    }
}
