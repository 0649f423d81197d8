package androidx.lifecycle

import com.calvodex.pam360.data.model.TelnoVanCustomField
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import app.formvalidation.PersonalAccountsAddFragment

// Several lambda bodies merged into one class; c selects the body that runs.
class g1_2(
    @JvmField val v: Any?,
    @JvmField val w: Any?,
    @JvmField val x: Any?,
    @JvmField val c: Int
) : (Any?) -> Any? {

    constructor(state: f1.j_2, unused: f1.b2_2, job: ql.p1_2, scope: f1.u1_2) : this(state, job, scope, 2)

    constructor(job: ql.d2_2, liveData: m0_2, value: zf.b0_2) : this(job, value, liveData, 6)

    constructor(
        fragment: PersonalAccountsAddFragment,
        fields: List<*>,
        index: Int,
        field: TelnoVanCustomField
    ) : this(fragment, fields, field, 8)

    constructor(state: y1.d1_2, first: ArrayList<*>, second: List<*>, flag: Boolean) : this(state, first, second, 5)

    override fun invoke(p1: Any?): Any? {
        return when (c) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val selfFn = v as (Any?) -> Any?
                @Suppress("UNCHECKED_CAST")
                val currentJobRef = w as Ref.ObjectRef<k0_2?>
                val kld = x as m0_2

                // The key is compared by identity, so a different object that is equal to the old
                // key still swaps the source.
                val newKey = selfFn(p1) as k0_2?
                if (currentJobRef.element !== newKey) {
                    // The old key's source is detached before the new one is attached, so both
                    // keys are never observed at once.
                    currentJobRef.element?.let { oldKey ->
                        val source = kld.l.e(oldKey) as l0_2?
                        if (source != null) {
                            source.a.j(source)
                        }
                    }
                    currentJobRef.element = newKey
                    // A null key leaves no source attached.
                    if (newKey != null) {
                        val observer = ah.r_2(kld, 1)
                        val pairObs = i1_2(observer)
                        kld.l(newKey, pairObs)
                    }
                }
                Unit
            }
            1 -> {
                val q = v as c1.b_2
                val vs = w as c1.j_2
                val started = x as Ref.BooleanRef

                val scope = p1 as c1.h_2
                c1.o1_2.f(scope, q.c)
                val flow = scope.e
                var currentValue = flow.value

                val spec = q.a
                // Clamping runs only when q.i or q.j differs from q.g or q.h.
                if (q.i != q.g || q.j != q.h) {
                    // Clamp each vector component into the bounds
                    val vec = spec.a.invoke(currentValue) as c1.o_2
                    var changed = false
                    for (idx in 0 until vec.b()) {
                        // A component outside its bounds is replaced by its clamped value. With
                        // bounds 0..10, a component of 12 becomes 10.
                        if (vec.a(idx) < q.i.a(idx) || vec.a(idx) > q.j.a(idx)) {
                            vec.e(vec.a(idx).coerceIn(q.i.a(idx), q.j.a(idx)), idx)
                            changed = true
                        }
                    }
                    // The vector is converted back only after a change, so an in-range value is
                    // kept as it was.
                    if (changed) {
                        currentValue = spec.b.invoke(vec)
                    }
                }

                // The writes happen, and started becomes true, only when the value differs from
                // the flow's value.
                if (currentValue != flow.value) {
                    q.c.v.setValue(currentValue)
                    vs.v.setValue(currentValue)
                    scope.i.setValue(false)
                    scope.d.invoke()
                    started.element = true
                }
                Unit
            }
            2 -> {
                val SR = v as f1.j_2
                val Sentinel = w as ql.p1_2
                val prevValue = x as f1.u1_2

                val value = p1 as Float
                // The sign is -1 unless SR.e2 is set, and line 104 applies the same sign again, so
                // consumed comes back in the caller's direction.
                val reverseDirection = if (SR.e2) 1.0f else -1.0f
                val delta = value * reverseDirection
                val decay = SR.d2
                val current = decay.e(decay.h(delta))
                val animation = prevValue.a
                val next = animation.c(animation.k_2, current, 1)
                val decoded = decay.g(decay.e(next))
                val consumed = decoded * reverseDirection
                // If value is 10 and only 6 is consumed, Sentinel is cancelled with a message
                // naming both amounts.
                if (abs(consumed) < abs(value)) {
                    Sentinel.l(
                        ql.i0_2.a(
                            "Scroll animation cancelled because scroll was not consumed ($consumed < $value)",
                            null
                        )
                    )
                }
                Unit
            }
            3 -> {
                val handler = v as g7.e_2
                val eventMidpoint1 = w as g7.a_2
                val senderBody = x as hk.k

                val eventsPoint1 = p1 as y1.k0_2
                // Each handler can be registered only once, and a second registration throws.
                if (handler.e != null) {
                    throw IllegalArgumentException(
                        "NavigationEventState '${handler}' is already registered with a NavigationEventHandler '${eventMidpoint1}'."
                    )
                } else {
                    handler.e = eventMidpoint1
                    hk.k.h(senderBody, eventMidpoint1)
                    return c1.i0_2(3, eventMidpoint1, handler)
                }
            }
            4 -> {
                val state = v as j2.d_2
                val animationSpec = w
                val initialValue1 = x as j2.h_2

                val trackers = p1 as y1.k0_2
                // A duplicate key throws before state.c or state.v is touched.
                if (state.v.a(animationSpec)) {
                    throw IllegalArgumentException("Key $animationSpec was used multiple times ")
                }
                state.c.remove(animationSpec)
                state.v.m(animationSpec, initialValue1)
                return b1.g_2(state, animationSpec, initialValue1, 1)
            }
            5 -> {
                val BDsForward = v as y1.d1_2
                @Suppress("UNCHECKED_CAST")
                val it = w as ArrayList<k1.q_2>
                @Suppress("UNCHECKED_CAST")
                val allTrackers = x as List<k1.q_2>

                val tasks = p1 as i3.q0_2
                // tasks.c stays true while both lists run, items from it before allTrackers.
                tasks.c = true
                for (item in it) item.b(tasks)
                for (item in allTrackers) item.b(tasks)
                tasks.c = false
                BDsForward.value
                Unit
            }
            6 -> {
                val Sentinel = v as ql.d2_2
                val value = w as zf.b0_2
                val sourceLd = x as m0_2

                // The throwable is ignored, and value reaches sourceLd only if Sentinel is not
                // cancelled.
                val it = p1 as Throwable?
                if (!Sentinel.isCancelled) {
                    sourceLd.i(value)
                }
                Unit
            }
            7 -> {
                val Sentinel = v as nf.e_2
                val channel = w as t5.t0_2
                val action = x as e1.c1_2

                val t = p1 as Throwable?
                Sentinel.invoke(t)
                // The channel is closed with t before it is drained.
                val uwChannel = channel.c
                uwChannel.k(t, false)
                // Hand every element still in the channel to the action
                while (true) {
                    // The drain stops at the first null and passes t with each element.
                    val ce = sl.l.a(uwChannel.b()) ?: break
                    action.invoke(ce, t)
                }
                Unit
            }
            else -> {
                val fragment = v as PersonalAccountsAddFragment
                val groupCustomFields = w as List<*>
                val it = x as TelnoVanCustomField
                val s = p1 as String

                val viewModel = fragment.viewModel
                val fieldSize = groupCustomFields.size
                // A later input for the same field name overwrites the earlier one.
                fragment.viewModel.fieldValues.put(it.name, s)
                Unit
            }
        }
    }
}
