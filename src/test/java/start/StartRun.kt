package start

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import androidx.work.WorkInfo
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import app.util.AppServices
import com.calvodex.pam360.PamTestRunner
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.time.Duration
import java.util.concurrent.Executors
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import pamserver.StandInServer

/**
 * The start: the app in Robolectric (its host), from the manifest's launcher activity through the
 * real Application, following a steps file (-Dpam.steps=FILE), one step a line (README lists the verbs).
 * It does what Android's runtime, the launcher and a person's fingers do, and no more: taps are
 * touches at a view's centre through its window, back goes to the topmost window, the screens form
 * Android's back stack. After each step it prints the texts of the visible screen, new toasts and
 * field errors. Not a test: surefire does not pick it up by its name.
 */
@RunWith(PamTestRunner::class)
class StartRun {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The back stack, bottom first: each screen with the intent and request code it was started for. */
    private val stack = mutableListOf<Screen>()
    private class Screen(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int) {
        val activity: Activity get() = controller.get()
    }

    private var toastsSeen = 0

    /** The launcher's home screen and the widget that was placed last. */
    private val homeScreen by lazy { HomeScreenWidgets(app) }
    private var widget = 0

    @Test
    fun run() {
        // The display draws the windows' frames, so view animations run as on a device (see drawFrame).
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true)
        launch()
        settle()
        printScreen("start")
        val steps = File(System.getProperty("pam.steps") ?: return).readLines().map(String::trim).filter { it.isNotEmpty() && !it.startsWith("#") }
        for (step in steps) {
            val words = step.split(" ")
            val rest = step.substringAfter(" ", "")
            when (words[0]) {
                "tap" -> target(rest)?.let { touch(it, ViewConfiguration.getTapTimeout() / 2L) }
                "longpress" -> target(rest)?.let { touch(it, ViewConfiguration.getLongPressTimeout() + 100L) }
                "swipe" -> swipe(words.drop(1).dropLast(1).joinToString(" "), words.last())
                "type" -> (target(words[1]) as? EditText)?.setText(step.substringAfter(words[1]).removePrefix(" "))
                "ime" -> (target(words[2]) as? TextView)?.onEditorAction(imeAction(words[1]))
                "back" -> back()
                "wait" -> waitFor((words[1].toDouble() * 1000).toLong())
                "screenshot" -> screenshot(File(rest))
                "clipboard" -> println("   clipboard: " + app.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text)
                "notifications" -> app.getSystemService(NotificationManager::class.java).activeNotifications.forEach {
                    val extras = it.notification.extras
                    println("   notification: ${extras.getCharSequence("android.title")} | ${extras.getCharSequence("android.text") ?: ""}")
                }
                "shortcuts" -> ShortcutManagerCompat.getDynamicShortcuts(app).forEach { println("   shortcut: ${it.id} ${it.shortLabel}") }
                "grant" -> grant(rest)
                "run-work" -> runWork()
                "widget" -> {
                    // the person goes to the home screen, where the launcher places the widget
                    lower(top)
                    waitFor(1000)
                    widget = homeScreen.add(Class.forName(rest))
                    homeScreen.waitUntil(widget) { it.isNotEmpty() }.forEach { println("   widget: $it") }
                }
                "widget-tap" -> homeScreen.tap(widget, rest)
                "relaunch" -> { while (stack.isNotEmpty()) close(stack.last()); launch() }
                "app-update" -> {
                    // closed, the store installs VERSION over it (app data kept), then opened from the launcher
                    while (stack.isNotEmpty()) close(stack.last())
                    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply { versionName = rest; longVersionCode += 1 }
                    launch()
                }
                "shortcut" -> shortcut(rest)
                "webtap" -> webTap(rest)
                "background" -> background((words[1].toDouble() * 1000).toLong())
                "unlock" -> AppServices.secondaryAuthManager().nextAnswer = mapOf("yes" to true, "no" to false)[words[1]]
                "update" -> yj.l.a.pending = yj.f_2(words[1], words.getOrElse(2) { "1" })
                "remote-config" -> remoteconfig.RemoteConfigManager.values[words[1]] = words[2]
                "camera" -> System.setProperty("pam.camera.picture", File(rest).absolutePath)
                "totp" -> (target(words[2]) as? EditText)?.setText(StandInServer.totpNow(words[1]))
                "mailcode" -> (target(words[2]) as? EditText)?.setText(mailCode(words[1]))
                else -> println("! unknown step: $step")
            }
            settle()
            printScreen(step)
        }
    }

    private val top: Screen get() = stack.last()

    /** The launcher opens the app's launcher activity in a new task. */
    private fun launch() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        open(intent, -1)
    }

    /** Android's part after a step: started screens go on the stack, finished ones come off it, the main thread runs. */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(50) {
            looper.idle()
            val started = shadowOf(top.activity).nextStartedActivityForResult
            if (started != null) {
                shadowOf(app).nextStartedActivity
                open(started.intent, started.requestCode)
                return@repeat
            }
            val finished = stack.firstOrNull { it.activity.isFinishing } ?: return
            val wasTop = finished === top
            // As Android orders it: the finishing screen pauses, the one below comes back (with the result), then the first stops.
            pause(finished)
            stack.remove(finished)
            if (stack.isEmpty()) {
                println("   (the app's last screen closed; the launcher shows)")
                close(finished)
                launch()
                return@repeat
            }
            if (wasTop) {
                if (finished.requestCode >= 0) {
                    shadowOf(top.activity).receiveResult(finished.intent, shadowOf(finished.activity).resultCode, shadowOf(finished.activity).resultIntent)
                }
                bringUp(top)
            }
            close(finished)
        }
    }

    /** An intent the app started: a screen of its own goes on top (a new task or clear-top first clears), another app's is printed. */
    private fun open(intent: Intent, requestCode: Int) {
        val info = intent.resolveActivityInfo(app.packageManager, PackageManager.MATCH_DEFAULT_ONLY)
        if (info == null || info.packageName != app.packageName) {
            println("   -> another app: ${intent.action ?: ""} ${intent.data ?: ""} ${intent.extras?.keySet()?.associateWith { intent.extras?.get(it) } ?: ""}")
            return
        }
        val screen = try {
            Class.forName(info.name).asSubclass(Activity::class.java)
        } catch (e: ClassNotFoundException) {
            println("! ${info.name} is not in the build"); return
        }
        val clearTask = intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0
        val existing = stack.indexOfLast { it.activity.javaClass == screen }
        val leaving = when {
            clearTask -> stack.toList()
            intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && existing >= 0 -> {
                if (intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) {
                    stack.drop(existing + 1).reversed().forEach(::close)
                    top.controller.newIntent(intent)
                    bringUp(top)
                    return
                }
                stack.drop(existing)
            }
            else -> emptyList()
        }
        // As Android orders it: the screen on top pauses, the new one comes up, then the one below stops.
        val below = stack.lastOrNull()
        below?.let(::pause)
        stack.removeAll(leaving)
        stack.add(Screen(Robolectric.buildActivity(screen, intent).setup(), intent, requestCode))
        leaving.reversed().forEach(::close)
        below?.takeIf { it in stack }?.let(::lower)
    }

    private fun state(screen: Screen): Lifecycle.State = (screen.activity as? LifecycleOwner)?.lifecycle?.currentState
        ?: when (ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen.activity)) {
            // a plain Activity (an SDK's own screen): its stage as the activity monitor saw it
            Stage.PRE_ON_CREATE -> Lifecycle.State.INITIALIZED
            Stage.CREATED, Stage.STOPPED -> Lifecycle.State.CREATED
            Stage.STARTED, Stage.RESTARTED, Stage.PAUSED -> Lifecycle.State.STARTED
            Stage.RESUMED -> Lifecycle.State.RESUMED
            else -> Lifecycle.State.DESTROYED
        }

    private fun pause(screen: Screen) {
        if (state(screen).isAtLeast(Lifecycle.State.RESUMED)) screen.controller.pause()
    }

    private fun lower(screen: Screen) {
        pause(screen)
        if (state(screen).isAtLeast(Lifecycle.State.STARTED)) screen.controller.stop()
    }

    private fun bringUp(screen: Screen) {
        if (!state(screen).isAtLeast(Lifecycle.State.STARTED)) screen.controller.restart()
        if (!state(screen).isAtLeast(Lifecycle.State.STARTED)) screen.controller.start()
        if (!state(screen).isAtLeast(Lifecycle.State.RESUMED)) screen.controller.resume()
    }

    private fun close(screen: Screen) {
        lower(screen)
        if (state(screen) != Lifecycle.State.DESTROYED) screen.controller.destroy()
        stack.remove(screen)
    }

    /** The person leaves the app for [millis] (the device clock moves on meanwhile), then comes back to it. */
    private fun background(millis: Long) {
        lower(top)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        bringUp(top)
    }

    /**
     * Time passes for the app and for the server: the device clock moves on with the real one, the main looper
     * runs what arrives meanwhile, the system runs the queued work that is due, and the display draws its frames.
     */
    private fun waitFor(millis: Long) {
        val clock = java.time.Clock.systemUTC() // the real clock (the device's is Robolectric's)
        val start = clock.millis()
        var moved = 0L
        while (moved < millis) {
            Thread.sleep(20)
            val now = (clock.millis() - start).coerceAtMost(millis)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - moved))
            moved = now
            startWork(dueWork())
            settle()
            drawFrame()
        }
    }

    /** A frame of the screen and its windows, as the display draws it (view animations run as they are drawn). */
    private fun drawFrame() {
        for (root in roots()) {
            if (root.width == 0 || root.height == 0) continue
            // the frame's time, as the window's traversal sets it before it draws
            ReflectionHelpers.getField<Any?>(root, "mAttachInfo")?.let { ReflectionHelpers.setField(it, "mDrawingTime", SystemClock.uptimeMillis()) }
            root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        }
    }

    /** The windows on screen, topmost first: the open dialogs and sheets of the top screen, then its own. */
    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().distinct().filter { // a dialog shown again (its screen came back) is one window
        it.isShowing && it.window?.decorView?.isAttachedToWindow == true && owner(it.context) === top.activity
    }.reversed()

    private fun owner(context: android.content.Context): android.content.Context =
        if (context is Activity || context !is android.content.ContextWrapper) context else owner(context.baseContext)
    private fun roots(): List<View> = dialogs().mapNotNull { it.window?.decorView } + top.activity.window.decorView

    private fun target(target: String): View? {
        fun idOf(name: String) = app.resources.getIdentifier(name, "id", app.packageName)
        // id:PARENT/CHILD: a view inside a named parent, as included rows repeat their children's ids
        val parent = if (target.startsWith("id:") && "/" in target) idOf(target.removePrefix("id:").substringBefore("/")) else null
        val id = idOf(target.removePrefix("id:").substringAfter("/"))
        val scopes = if (parent == null) roots().asSequence() else roots().asSequence().flatMap { views(it) }.filter { it.id == parent }
        val found = scopes.flatMap { views(it) }.firstOrNull {
            when {
                target.startsWith("id:") -> it.id == id && it.isShown
                target.startsWith("text:") -> it is TextView && it.isShown && it.text.toString().equals(target.removePrefix("text:"), ignoreCase = true)
                // a field by the first word of its label (one without an id)
                target.startsWith("hint:") -> it is EditText && it.isShown && it.hint?.toString()?.startsWith(target.removePrefix("hint:"), ignoreCase = true) == true
                else -> false
            }
        }
        if (found == null) println("! nothing found: $target")
        return found
    }

    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /** A finger's touch at the view's centre, through its window, held for [holdMillis]. */
    private fun touch(view: View, holdMillis: Long) {
        val (x, y) = centre(view)
        val root = view.rootView
        if (x < 0 || y < 0 || x >= root.width || y >= root.height) {
            println("! off the screen, a finger can't reach it (swipe to it first)")
            return
        }
        gesture(root, listOf(x to y), holdMillis)
    }

    private fun centre(view: View): Pair<Float, Float> {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return (at[0] + view.width / 2f) to (at[1] + view.height / 2f)
    }

    /** A swipe on a view (or `screen`, from its lower part) in a direction: half the screen's height or width. */
    private fun swipe(target: String, direction: String) {
        val root = top.activity.window.decorView
        val view = if (target == "screen") root else target(target) ?: return
        val (x, y) = if (target == "screen") root.width / 2f to root.height * 0.9f else centre(view)
        val (dx, dy) = when (direction) {
            "up" -> 0f to -root.height / 2f
            "down" -> 0f to root.height / 2f
            "left" -> -root.width / 2f to 0f
            else -> root.width / 2f to 0f
        }
        val startY = if (direction == "down" && target != "screen") y - view.height / 4f else y
        gesture(view.rootView, (0..10).map { x + dx * it / 10 to startY + dy * it / 10 }, 10L)
    }

    /** Down at the first point, moves through the others [stepMillis] apart, up at the last. */
    private fun gesture(root: View, points: List<Pair<Float, Float>>, stepMillis: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, point: Pair<Float, Float>) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point.first, point.second, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, points.first())
        for (point in points.drop(1)) {
            looper.idleFor(Duration.ofMillis(stepMillis))
            send(MotionEvent.ACTION_MOVE, point)
        }
        looper.idleFor(Duration.ofMillis(stepMillis))
        send(MotionEvent.ACTION_UP, points.last())
    }

    private fun imeAction(name: String) = when (name) {
        "search" -> EditorInfo.IME_ACTION_SEARCH
        "go" -> EditorInfo.IME_ACTION_GO
        "next" -> EditorInfo.IME_ACTION_NEXT
        "send" -> EditorInfo.IME_ACTION_SEND
        else -> EditorInfo.IME_ACTION_DONE
    }

    /** The back key, to the topmost window. */
    private fun back() {
        val window = roots().first()
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** The permission dialog's Allow for the top screen's last request. */
    private fun grant(permission: String) {
        shadowOf(app).grantPermissions(permission)
        val request = shadowOf(top.activity).lastRequestedPermission ?: return
        val results = request.requestedPermissions.map { app.checkSelfPermission(it) }.toIntArray()
        top.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
    }

    private val workManager get() = androidx.work.WorkManager.getInstance(app) as WorkManagerImpl
    private val workExecutor = Executors.newSingleThreadExecutor()

    /** The work that the app queued and that is not running yet. */
    private fun queuedWork(): List<androidx.work.impl.model.WorkSpec> = workExecutor.submit<List<androidx.work.impl.model.WorkSpec>> {
        val dao = workManager.workDatabase.workSpecDao()
        dao.getAllUnfinishedWork().mapNotNull { dao.getWorkSpec(it) }.filter { it.state == WorkInfo.State.ENQUEUED && !workManager.processor.isEnqueued(it.id) }
    }.get()

    /** What the system runs as time passes: queued work without constraints whose start time has come. */
    private fun dueWork() = queuedWork().filter { !it.hasConstraints() && it.calculateNextRunTime() <= System.currentTimeMillis() }

    private fun startWork(specs: List<androidx.work.impl.model.WorkSpec>) {
        val launcher = WorkLauncherImpl(workManager.processor, workManager.workTaskExecutor)
        for (spec in specs) {
            println("   work: ${spec.workerClassName}")
            launcher.startWork(StartStopToken(WorkGenerationalId(spec.id, spec.generation)), null)
        }
    }

    /** The system's scheduler runs the work that the app queued, as its job service would, and waits for it to end. */
    private fun runWork() {
        val queued = queuedWork()
        startWork(queued)
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && queued.any { workManager.processor.isEnqueued(it.id) }) waitFor(100)
    }

    /** The launcher's part: its home screen shows (the app goes to the background), then it starts the shortcut [id]. */
    private fun shortcut(id: String) {
        val shortcut = ShortcutManagerCompat.getDynamicShortcuts(app).firstOrNull { it.id == id } ?: return println("! no shortcut: $id")
        lower(top)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // a shortcut's intent starts in a new task, which it clears
        open(Intent(shortcut.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK), -1)
    }

    /**
     * The web engine's part of a tap on the link [text] in the shown web view: it fetches the page that the view was
     * last asked to load (the stand-in's certificate trusted, as the app was told to), prints its texts, and hands the
     * link to the view's own WebViewClient, loading it in the view when the client leaves it to the view.
     */
    private fun webTap(text: String) {
        val view = roots().asSequence().flatMap { views(it) }.filterIsInstance<android.webkit.WebView>().firstOrNull { it.isShown }
            ?: return println("! no web view shown")
        val url = shadowOf(view).lastLoadedUrl ?: return println("! the web view loaded nothing")
        val page = fetchTrusting(url)
        Regex("<[^>]*>").split(page).map(String::trim).filter(String::isNotEmpty).forEach { println("   page: $it") }
        val href = Regex("<a[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", RegexOption.DOT_MATCHES_ALL).findAll(page)
            .firstOrNull { it.groupValues[2].replace(Regex("<[^>]*>"), "").trim().equals(text, ignoreCase = true) }
            ?.groupValues?.get(1)?.replace("&amp;", "&") ?: return println("! no link: $text")
        val link = java.net.URI(url).resolve(href).toString()
        val request = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        if (!view.webViewClient.shouldOverrideUrlLoading(view, request)) view.loadUrl(link)
    }

    private fun fetchTrusting(url: String): String {
        val trustAll = object : javax.net.ssl.X509TrustManager {
            override fun checkClientTrusted(chain: Array<java.security.cert.X509Certificate>, authType: String) = Unit
            override fun checkServerTrusted(chain: Array<java.security.cert.X509Certificate>, authType: String) = Unit
            override fun getAcceptedIssuers() = arrayOf<java.security.cert.X509Certificate>()
        }
        val tls = javax.net.ssl.SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), null) }
        val connection = java.net.URL(url).openConnection() as javax.net.ssl.HttpsURLConnection
        connection.sslSocketFactory = tls.socketFactory
        connection.hostnameVerifier = javax.net.ssl.HostnameVerifier { _, _ -> true }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    /** The last code that the stand-in server "sent" [user] (printed on its console, -Dpam.server.log). */
    private fun mailCode(user: String): String =
        File(System.getProperty("pam.server.log") ?: "stubs/pam-server/target/server.log").readLines()
            .lastOrNull { it.contains(" code for $user: ") }?.substringAfterLast(": ") ?: "".also { println("! no code for $user") }

    private fun printScreen(step: String) {
        println("== $step -> ${top.activity.javaClass.simpleName}")
        roots().flatMap { views(it).toList() }.forEach {
            if (it is TextView && it.isShown && it.text.isNotEmpty()) println("   " + it.text)
            if (it is TextView && it.isShown && it.error != null) println("   error: ${it.error}")
            if (it is TextInputLayout && it.isShown && it.isErrorEnabled && it.error != null) println("   error: ${it.error}")
        }
        val toasts = shadowOf(app).shownToasts
        toasts.drop(toastsSeen).forEach { println("   toast: " + ReflectionHelpers.getField<String>(Shadow.extract<Any>(it as Toast), "text")) }
        toastsSeen = toasts.size
    }

    /** The screen with its dialogs drawn over it (start.sh runs Robolectric's native graphics). */
    private fun screenshot(file: File) {
        val root = top.activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        for (dialog in dialogs().reversed()) {
            val decor = dialog.window!!.decorView
            val at = IntArray(2).also { decor.getLocationOnScreen(it) }
            val left = if (at[0] == 0 && decor.width < root.width) (root.width - decor.width) / 2 else at[0]
            val topY = if (at[1] == 0 && decor.height < root.height) (root.height - decor.height) / 2 else at[1]
            if (dialog.window!!.attributes.dimAmount > 0) canvas.drawColor(Color.argb((dialog.window!!.attributes.dimAmount * 255).toInt(), 0, 0, 0))
            canvas.save()
            canvas.translate(left.toFloat(), topY.toFloat())
            decor.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (screenshot: $file)")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartRun::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
