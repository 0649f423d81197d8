package pamserver

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import app.network2.NetworkModule
import di.AppSingletonComponent
import java.security.cert.X509Certificate
import java.util.UUID
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import org.robolectric.Shadows.shadowOf

/** The vault server stand-in on this machine, from its example data as [change] leaves it. */
object StandInServer {
    /** The server started last. */
    lateinit var last: PamServer

    /** What the server started last recorded as audits. */
    fun audits(): List<JsonObject> = last.audits()

    /** A certificate that the server started last lists from now on, as if another client had created it. */
    fun addCertificate(commonName: String) = synchronized(last) {
        last.data().getAsJsonObject("pki").getAsJsonArray("certificates")
            .add(JsonParser.parseString("""{"CertID":"201","Common Name":"$commonName","Issuer":"Example CA","ExpiryDate":"1791536000000"}"""))
    }

    /** A CSR that the server started last lists from now on, as the create form's request would leave it. */
    fun addCsr(domain: String) = synchronized(last) {
        last.data().getAsJsonObject("pki").getAsJsonArray("csrs")
            .add(JsonParser.parseString("""{"CSR_ID":301,"DOMAIN_NAME":"$domain","CREATED_BY":"admin","KEYALGORITHM":"RSA","CREATED_DATE":"2026-12-16 02:00:00"}"""))
    }

    /** A resource of admin's that the server started last lists from now on, as if another client had added it. */
    fun addResource(name: String) = synchronized(last) {
        last.data().getAsJsonArray("resources")
            .add(JsonParser.parseString("""{"id":"190","name":"$name","type":"LINUX","owner":"admin","accounts":[{"id":"1900","name":"root","password":"p"}]}"""))
    }

    /** Ends every session of the server started last. */
    fun endSessions() = last.sessions.clear()
    fun start(change: (JsonObject) -> Unit = {}): String {
        val data = JsonParser.parseString(File("../stubs/pam-server/example-data.json").readText()).asJsonObject
        change(data)
        val file = File.createTempFile("pam-data", ".json").apply { writeText(data.toString()); deleteOnExit() }
        val port = ServerSocket(0).use { it.localPort }
        last = PamServer.start(file.toPath(), port)
        return "https://127.0.0.1:$port"
    }

    /** The code that the web second factor's page of the server started last hands on. */
    fun webSecondFactorCode(): String = last.pending.values.single().code

    /** A session of [userId] under [token] on the server started last, as its sign-in would open. */
    fun openSession(token: String, userId: String) {
        last.sessions[token] = userId
    }

    /** The certificate that the server at [url] shows. */
    fun certificate(url: String): X509Certificate {
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) = Unit
            override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) = Unit
            override fun getAcceptedIssuers() = emptyArray<X509Certificate>()
        }
        val tls = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), null) }
        return (tls.socketFactory.createSocket("127.0.0.1", url.substringAfterLast(':').toInt()) as SSLSocket)
            .use { it.startHandshake(); it.session.peerCertificates[0] as X509Certificate }
    }

    /** The app as the sign-in steps leave it with [url]: its certificate trusted and [userId] signed in. */
    fun signedIn(component: AppSingletonComponent, url: String, userId: String) {
        val token = UUID.randomUUID().toString().also { openSession(it, userId) }
        component.provideServerPreferencesProvider.get().apply { serverUrl = url; isServerSet = true }
        component.loginPreferencesProvider.get().apply {
            hasUserTrustedSelfSignedServer = true
            trustedServerFingerprint = NetworkModule.fingerprint(certificate(url))
            authKey = token
            this.userId = userId
            userLanguage = "en"
        }
        component.gsonUtilProvider.get().userLanguage = "en"
    }

    /** The authenticator code of [secret] now. */
    fun totpNow(secret: String): String = Totp.code(secret, System.currentTimeMillis() / 1000)

    /** Lets the app's calls to the server finish, running what they post to the main thread. */
    fun waitUntil(seconds: Long = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** Runs the work queued under [name] as the app's worker factory makes it (Robolectric schedules no background work). */
    fun runQueuedWork(component: AppSingletonComponent, name: String): androidx.work.ListenableWorker.Result {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        val workManager = androidx.work.WorkManager.getInstance(app) as androidx.work.impl.WorkManagerImpl
        val queued = workManager.getWorkInfosForUniqueWork(name).get().single()
        val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
        val input = executor.submit<androidx.work.Data> { workManager.workDatabase.workSpecDao().getWorkSpec(queued.id.toString())!!.input }.get()
        val done = { androidx.work.impl.utils.futures.SettableFuture.create<Void>().apply { set(null) } }
        val factory = com.calvodex.pam360.workers.PamWorkerFactory(component)
        val parameters = androidx.work.WorkerParameters(queued.id, input, emptyList(), androidx.work.WorkerParameters.RuntimeExtras(), 1, 0, executor,
            kotlinx.coroutines.Dispatchers.Default, androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(executor), factory,
            { _, _, _ -> done() }, { _, _, _ -> done() })
        val worker = factory.createWorker(app, queued.tags.single(), parameters) as androidx.work.CoroutineWorker
        return kotlinx.coroutines.runBlocking { worker.doWork() }
    }
}
