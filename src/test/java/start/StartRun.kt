package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.PamTestRunner
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The start: the app in Robolectric (its host), from the manifest's launcher activity through the
 * real Application, following a steps file (-Dpam.steps=FILE), one step a line:
 *   tap id:NAME | tap text:TEXT, type id:NAME TEXT, back, wait SECONDS, screenshot FILE.
 * After each step it prints the texts of the visible screen. It does what Android's runtime and a
 * person's fingers do, and no more. Not a test: surefire does not pick it up by its name.
 */
@RunWith(PamTestRunner::class)
class StartRun {

    @Test
    fun run() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        var controller: ActivityController<out Activity> = Robolectric.buildActivity(
            Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup()
        printScreen("start", controller.get())
        val steps = File(System.getProperty("pam.steps") ?: return).readLines().map(String::trim).filter { it.isNotEmpty() && !it.startsWith("#") }
        for (step in steps) {
            val activity = current(controller)
            val (verb, rest) = step.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "tap" -> find(activity, rest)?.performClick() ?: println("! nothing to tap: $rest")
                "type" -> {
                    val (target, text) = rest.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                    (find(activity, target) as? EditText)?.setText(text) ?: println("! no field: $target")
                }
                "back" -> @Suppress("DEPRECATION") activity.onBackPressed()
                "wait" -> waitFor((rest.toDouble() * 1000).toLong())
                "screenshot" -> screenshot(activity, File(rest))
                else -> println("! unknown step: $step")
            }
            shadowOf(Looper.getMainLooper()).idle()
            controller = follow(controller)
            printScreen(step, current(controller))
        }
    }

    /** Time passes for the app and for the server: the main looper runs what arrives meanwhile. */
    private fun waitFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** What is on screen: the open dialogs, topmost first, then the activity's window. */
    private fun roots(activity: Activity): List<View> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().mapNotNull { it.window?.decorView } + activity.window.decorView

    private fun current(controller: ActivityController<out Activity>): Activity = controller.get()

    /** A screen that the last step started replaces the current one, as Android would show it. */
    private fun follow(controller: ActivityController<out Activity>): ActivityController<out Activity> {
        val next: Intent = shadowOf(controller.get()).nextStartedActivity ?: return controller
        val component = next.component ?: return controller
        val screen = try {
            Class.forName(component.className).asSubclass(Activity::class.java)
        } catch (e: ClassNotFoundException) {
            println("! ${component.className} is not in the build")
            return controller
        }
        controller.pause().stop()
        return Robolectric.buildActivity(screen, next).setup()
    }

    private fun find(activity: Activity, target: String): View? {
        val id = activity.resources.getIdentifier(target.removePrefix("id:"), "id", activity.packageName)
        return roots(activity).asSequence().flatMap { views(it) }.firstOrNull {
            when {
                target.startsWith("id:") -> it.id == id && it.isShown
                target.startsWith("text:") -> it is TextView && it.isShown && it.text.toString().equals(target.removePrefix("text:"), ignoreCase = true)
                else -> false
            }
        }
    }

    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    private fun printScreen(step: String, activity: Activity) {
        println("== $step -> ${activity.javaClass.simpleName}")
        roots(activity).flatMap { views(it).toList() }.filter { it is TextView && it.isShown && it.text.isNotEmpty() }
            .forEach { println("   " + (it as TextView).text) }
    }

    private fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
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
