/*
 * Dispatches lifecycle events by c. The constructors set c to 0 for the observer-pair form, 2 for
 * a0_2 and 3 for k8 types; any other value comes only through the primary constructor. Branch 3
 * and the fallback call source.lifecycle.g(this) once their condition holds.
 */
package androidx.lifecycle

import android.os.Handler
import android.widget.FrameLayout

/**
 * Lifecycle observer whose behaviour is selected by [c]; [v] and [w] hold its captured values.
 */
class k : LifecycleEventObserver {

    @JvmField
    val c: Int

    @JvmField
    val v: Any?

    @JvmField
    val w: Any?

    constructor(c: Int, v: Any?, w: Any?) {
        this.c = c
        this.v = v
        this.w = w
    }

    constructor(
        defaultLifecycleObserver: DefaultLifecycleObserver,
        lifecycleEventObserver: LifecycleEventObserver?
    ) : this(0, defaultLifecycleObserver, lifecycleEventObserver)

    // Uses the cached callback info for the observer's class, creating it when missing.
    constructor(observer: a0_2) {
        c = 2
        v = observer
        val cache = e_2.c
        val type = observer.javaClass
        val info = cache.a[type] as c_2?
        w = info ?: cache.a(type, null)
    }

    /**
     * The holder lands in v and the adapter in w, the reverse of the parameter order.
     */
    constructor(adapter: k8.c_2, holder: k8.d_2) : this(3, holder, adapter)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (c) {
            0 -> {
                val observer = v as DefaultLifecycleObserver
                when (event) {
                    Lifecycle.Event.ON_CREATE -> observer.onCreate(source)
                    Lifecycle.Event.ON_START -> observer.onStart(source)
                    Lifecycle.Event.ON_RESUME -> observer.onResume(source)
                    Lifecycle.Event.ON_PAUSE -> observer.onPause(source)
                    Lifecycle.Event.ON_STOP -> observer.onStop(source)
                    Lifecycle.Event.ON_DESTROY -> observer.onDestroy(source)
                    // Each named event reaches its matching callback and then the optional w
                    // observer, while ON_ANY throws before w runs.
                    Lifecycle.Event.ON_ANY -> throw IllegalArgumentException(
                        "ON_ANY must not been send by anybody"
                    )
                }
                (w as LifecycleEventObserver?)?.onStateChanged(source, event)
            }

            1 -> {
                if (event == Lifecycle.Event.ON_START) {
                    (v as u_2).g(this)
                    (w as n3.a_2).C()
                }
            }

            2 -> {
                val handlers = (w as c_2).a
                // Handlers for the specific event run before those under ON_ANY, and either lookup
                // may yield null.
                c_2.a(handlers[event] as List<*>?, source, event, v)
                c_2.a(handlers[Lifecycle.Event.ON_ANY] as List<*>?, source, event, v)
            }

            3 -> {
                val holder = v as k8.d_2
                val adapter = w as k8.c_2
                // Nothing happens while adapter.e.Q() is true. Otherwise A runs only if the
                // holder's FrameLayout is attached to a window.
                if (!adapter.e.Q()) {
                    source.lifecycle.g(this)
                    if ((holder.a as FrameLayout).isAttachedToWindow) {
                        adapter.A(holder)
                    }
                }
            }

            else -> {
                // Here v is a Handler and w its bl.e_2 callback, which is removed on ON_DESTROY.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    (v as Handler).removeCallbacks(w as bl.e_2)
                    source.lifecycle.g(this)
                }
            }
        }
    }
}
