/*
 * Builds the audit workers through PamWorkerFactory with hand-made WorkerParameters and runs
 * doWork directly, against a MockWebServer set as the server URL. Auditer stores a password view
 * offline without any request. It sends a remote session audit at once, with the resource name
 * appended to the reason, and returns retry when the server reports failure. AuditSyncWorker
 * uploads all stored audits as one JSON array and empties the store only on success. Requests are
 * read back in arrival order, so each test consumes them in sequence.
 */
package com.calvodex.pam360.workers

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.data.db.OfflineAudit
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The audit workers as the app's worker factory makes them, against a local server. */
@RunWith(PamTestRunner::class)
class AuditWorkersTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val component = ((context as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder).singletonComponent
    private val factory = PamWorkerFactory(component)
    private val offlineDao = component.appDatabaseProvider.get().getOfflineDao()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // Points the app at the mock server. This must happen before any worker runs.
        component.provideServerPreferencesProvider.get().serverUrl = server.url("/").toString()
        component.loginPreferencesProvider.get().userLoginName = "admin"
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds WorkerParameters with a random id, the given input, no tags and a first run attempt.
     * The progress and foreground updaters complete at once. doWork is called directly, so
     * WorkManager does no scheduling or retrying. The cast fails if the factory makes anything
     * other than a CoroutineWorker.
     */
    private fun run(worker: Class<*>, input: Data = Data.EMPTY): ListenableWorker.Result {
        val executor = Executors.newSingleThreadExecutor()
        val parameters = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
            executor, Dispatchers.Default, WorkManagerTaskExecutor(executor), factory, { _, _, _ -> done() }, { _, _, _ -> done() })
        return runBlocking { (factory.createWorker(context, worker.name, parameters) as androidx.work.CoroutineWorker).doWork() }
    }

    /**
     * A future that is already completed with null.
     */
    private fun done() = SettableFuture.create<Void>().apply { set(null) }

    /**
     * Only the status value differs between replies; "Success" and "Failed" are used to steer the
     * workers.
     */
    private fun reply(status: String) = MockResponse().setBody(
        """{"operation":{"name":"ADD_OFFLINEAUDIT","result":{"status":"$status","message":"m"},"totalRows":0}}""")

    /**
     * takeRequest blocks until the next recorded request, taken in order. The audits are the
     * URL-decoded form value after "INPUT_DATA=".
     */
    private fun sentAudits(): String = URLDecoder.decode(server.takeRequest().body.readUtf8().substringAfter("INPUT_DATA="), "UTF-8")

    @Test
    fun passwordViewsAreStoredAndRemoteSessionsAreSentAtOnce() = runBlocking {
        val stored = run(Auditer::class.java, Data.Builder().putString("audit_name", "PASSWORD_RETRIEVED")
            .putString("audit_reason", "maintenance").putString("audit_account_name", "root").build())
        assertEquals(ListenableWorker.Result.success(), stored)
        val audit = offlineDao.getAllAudits().single()
        assertEquals("PASSWORD_RETRIEVED" to "maintenance", audit.operationType to audit.reason)
        // No request was made: the password view was only stored.
        assertEquals(0, server.requestCount)

        server.enqueue(reply("Success"))
        val sent = run(Auditer::class.java, Data.Builder().putString("audit_name", "RDP_SESSION_START")
            .putString("audit_reason", "Session on ").putString("audit_resource_name", "dc-01").build())
        assertEquals(ListenableWorker.Result.success(), sent)
        assertTrue(sentAudits().contains("\"REASON\":\"Session on dc-01\""))
        // The sent session audit was not added to the store, which still holds only the first one.
        assertEquals(1, offlineDao.getAllAudits().size)

        server.enqueue(reply("Failed"))
        assertEquals(ListenableWorker.Result.retry(), run(Auditer::class.java, Data.Builder()
            .putString("audit_name", "RDP_SESSION_END").putString("audit_reason", "Session end").build()))
    }

    @Test
    fun storedAuditsGoAsOneBatchAndAreDeletedOnlyWhenAccepted() = runBlocking {
        offlineDao.insertAudit(OfflineAudit("Ada", "admin", "1", "1", "PASSWORD", "PASSWORD_RETRIEVED", "a"))
        offlineDao.insertAudit(OfflineAudit("Ada", "admin", "1", "1", "PASSWORD", "PASSWORD_RETRIEVED", "b"))

        server.enqueue(reply("Failed"))
        assertEquals(ListenableWorker.Result.retry(), run(AuditSyncWorker::class.java))
        // After the failed upload, both stored audits remain.
        assertEquals(2, offlineDao.getAllAudits().size)

        server.enqueue(reply("Success"))
        // Consumes the request from the failed upload, so that sentAudits reads the body of the
        // next one.
        server.takeRequest()
        assertEquals(ListenableWorker.Result.success(), run(AuditSyncWorker::class.java))
        val batch = sentAudits()
        assertTrue(batch.startsWith("[") && batch.contains("\"REASON\":\"a\"") && batch.contains("\"REASON\":\"b\""))
        assertTrue(offlineDao.getAllAudits().isEmpty())

        // A password view stored while the upload is on its way waits for the next one.
        offlineDao.insertAudit(OfflineAudit("Ada", "admin", "1", "1", "PASSWORD", "PASSWORD_RETRIEVED", "c"))
        // This dispatcher replaces the queued replies. While answering, it stores "d", which
        // happens after the worker has sent "c" and before it deletes anything.
        server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = reply("Success").also {
                runBlocking { offlineDao.insertAudit(OfflineAudit("Ada", "admin", "1", "1", "PASSWORD", "PASSWORD_RETRIEVED", "d")) }
            }
        }
        assertEquals(ListenableWorker.Result.success(), run(AuditSyncWorker::class.java))
        // Only what was sent is deleted, so the audit stored mid-upload survives for the next run.
        assertEquals(listOf("d"), offlineDao.getAllAudits().map { it.reason })
    }
}
