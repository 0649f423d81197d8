package start

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import java.time.Duration
import java.util.concurrent.Executors
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBroadcastPendingResult
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The launcher's part for the app's home-screen widgets (Robolectric's app-widget manager is the
 * launcher's host): a widget of a receiver is placed by binding an id to the receiver's provider and
 * sending the receiver its update broadcast; the system's scheduler starts the work that the app
 * queued (the widget's session, which draws it); the widget's views are the ones that its last
 * update gave.
 */
class HomeScreenWidgets(private val app: Context) {
    private val manager = AppWidgetManager.getInstance(app)
    private val started = mutableSetOf<String>()

    fun add(receiver: Class<*>): Int {
        val provider = ComponentName(app, receiver)
        if (manager.installedProviders.none { it.provider == provider }) shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().also { it.provider = provider })
        val id = nextId++
        shadowOf(manager).bindAppWidgetId(id, provider)
        update(receiver, id)
        return id
    }

    /** The launcher's update of the widget [id] of [receiver] (as on placing it, or when its update period has passed). */
    fun update(receiver: Class<*>, id: Int) {
        val provider = ComponentName(app, receiver)
        // The system hands the update to the provider's receiver alone (Robolectric's sendBroadcast would hand an
        // explicit broadcast to every receiver of its action too): a new receiver, with the broadcast's pending result.
        val instance = receiver.getDeclaredConstructor().newInstance() as BroadcastReceiver
        val result = ReflectionHelpers.callStaticMethod<BroadcastReceiver.PendingResult>(ShadowBroadcastPendingResult::class.java, "create",
            ClassParameter.from(Int::class.java, 0), ClassParameter.from(String::class.java, null), ClassParameter.from(Bundle::class.java, null),
            ClassParameter.from(Boolean::class.java, false))
        instance.pendingResult = result
        instance.onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
    }

    /** Time passes until [condition] holds on the widget's views: the main thread runs and the scheduler starts the queued work. */
    fun waitUntil(id: Int, seconds: Int = 20, condition: (List<String>) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            startQueuedWork()
            texts(id).let { if (condition(it)) return it }
            Thread.sleep(20)
        }
        error("the widget shows ${texts(id)}")
    }

    fun texts(id: Int): List<String> = views(shadowOf(manager).getViewFor(id)).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }.toList()

    /** A finger on the widget's view that shows [text]: the tap lands on the nearest view that takes clicks, which sends its click intent. */
    fun tap(id: Int, text: String) {
        var view: View? = views(shadowOf(manager).getViewFor(id)).first { it is TextView && it.text.toString() == text }
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view?.performClick() ?: println("! the widget's \"$text\" takes no tap")
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun views(view: View?): Sequence<View> = sequence {
        if (view == null) return@sequence
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /** The scheduler's part, as the start's run-work does it: the queued work starts (each once). */
    private fun startQueuedWork() {
        val workManager = androidx.work.WorkManager.getInstance(app) as WorkManagerImpl
        val executor = Executors.newSingleThreadExecutor()
        val dao = workManager.workDatabase.workSpecDao()
        val queued = executor.submit<List<androidx.work.impl.model.WorkSpec>> {
            dao.getAllUnfinishedWork().mapNotNull { dao.getWorkSpec(it) }
                .filter { it.state == WorkInfo.State.ENQUEUED && started.add(it.id) }
        }.get()
        executor.shutdown()
        val launcher = WorkLauncherImpl(workManager.processor, workManager.workTaskExecutor)
        for (spec in queued) launcher.startWork(StartStopToken(WorkGenerationalId(spec.id, spec.generation)), null)
    }

    private companion object {
        var nextId = 1
    }
}
