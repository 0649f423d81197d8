package androidx.lifecycle

import android.view.View
import app.coroutine.a2_2
import app.coroutine.t1_2
import app.coroutine.y1_2
import app.coroutine.z1_2
import app.certs.CertsFragment
import app.certs.CertsViewModel
import com.calvodex.pam360.R
import com.calvodex.pam360.core.zennonix.BuildNumber
import app.csr.CsrFragment
import app.csr.CsrViewModel
import f1.b2_2
import f1.u1_2
import f1.w1_2
import filter.ResourceFilter
import kotlin.jvm.internal.Ref
import model.ItemRequest
import app.resourcegroups.ResourceGroupsFragment
import app.resourcegroups.ResourceGroupsViewModel
import ui.resource.ResourceListFragment
import ui.resources.ResourceViewModel
import whatsnew.SettingsHolder
import viewmodel.ItemViewModel

/**
 * Callback shared by several call sites; [c] selects the behaviour and [v] and [w] hold its captured values.
 */
class h1_2(@JvmField val c: Int, @JvmField val v: Any?, @JvmField val w: Any?) : (Any?) -> Any? {

    /**
     * Puts the view model in w and the LiveData in v. No case matches 29, so calls go to the else
     * branch.
     */
    constructor(w: ItemViewModel, v: m0_2) : this(29, v, w)

    /**
     * Each branch casts v, w and the argument o to the types its call site stored, so a value of
     * another type throws ClassCastException. Most branches return Unit; the others return the
     * value of their last call.
     */
    override fun invoke(o: Any?): Any? {
        return when (c) {
            0 -> {
                (v as m0_2).k((w as (Any?) -> Any?).invoke(o))
                Unit
            }
            1 -> {
                val holder = v as c1.g0_2
                val entry = w as c1.c0_2
                holder.a.c(entry)
                holder.b.setValue(true)
                c1.i0_2(0, holder, entry)
            }
            2 -> {
                val scope = v as ql.e0_2
                val owner = w as a2_2
                ql.i0_2.o(scope, null, ql.g0_2.UNDISPATCHED, y1_2(owner, null), 1)
                z1_2()
            }
            3 -> {
                val parent = v as a2_2
                val child = w as a2_2
                // The child is added to the parent's list before the returned object is built.
                parent.j.add(child)
                c1.i0_2(1, parent, child)
            }
            4 -> {
                val owner = v as a2_2
                val entry = w as t1_2
                c1.i0_2(2, owner, entry)
            }
            5 -> {
                val dao = v as d9.d_2
                val entity = w as d9.a_2
                val connection = o as v7.a_2
                dao.b.h(connection, entity)
                Unit
            }
            6 -> {
                val dao = v as d9.f_2
                val entity = w as d9.e_2
                val connection = o as v7.a_2
                dao.b.h(connection, entity)
                Unit
            }
            7 -> {
                val dao = v as d9.j_2
                val entity = w as d9.h_2
                val connection = o as v7.a_2
                dao.b.h(connection, entity)
                Unit
            }
            8 -> {
                val dao = v as d9.m_2
                val entity = w as d9.l
                val connection = o as v7.a_2
                dao.b.h(connection, entity)
                Unit
            }
            9 -> {
                val state = v as v8.m0_2
                val id = w as String
                val connection = o as v7.a_2
                // Sets the state column for a single id, with the state mapped through eb.oa_2.i
                // before binding.
                val statement = connection.n0("UPDATE workspec SET state=? WHERE id=?")
                try {
                    statement.e(1, eb.oa_2.i(state))
                    statement.D(2, id)
                    statement.g0()
                    fb.y7_2.a(connection)
                } finally {
                    // Closing in finally releases the statement even when binding or executing
                    // throws.
                    statement.close()
                }
            }
            10 -> {
                val dao = v as d9.a0_2
                val entity = w as d9.q_2
                val connection = o as v7.a_2
                dao.b.h(connection, entity)
                Unit
            }
            11 -> {
                val data = v as v8.j_2
                val id = w as String
                val connection = o as v7.a_2
                val statement = connection.n0("UPDATE workspec SET output=? WHERE id=?")
                try {
                    statement.f(fb.n9_2.c(data), 1)
                    statement.D(2, id)
                    statement.g0()
                } finally {
                    statement.close()
                }
                Unit
            }
            12 -> {
                val dao = v as d9.c0_2
                val entity = w as d9.b0_2
                val connection = o as v7.a_2
                dao.b.h(connection, entity)
                Unit
            }
            13 -> {
                val interactions = v as g1.i_2
                val interaction = w as g1.j_2
                interactions.b(interaction)
                Unit
            }
            14 -> {
                val interactions = v as g1.i_2
                val interaction = w as g1.h_2
                interactions.b(interaction)
                Unit
            }
            15 -> {
                val node = v as df.j_2
                val item = w as f1.f_2
                (node.v as a2.f_2).l(item)
                Unit
            }
            16 -> {
                val scope = v as u1_2
                val state = w as w1_2
                val event = o as f1.t_2
                // When event.b is set, the delta is scaled by -1.
                val sign = if (event.b) -1.0f else 1.0f
                val delta = event.a
                // state.d chooses the axis for the delta: Horizontal passes 1 to s2.b_2.a, and any
                // other value passes 2.
                scope.a(
                    1,
                    s2.b_2.f(
                        sign,
                        if (state.d == f1.y0_2.Horizontal) s2.b_2.a(1, delta) else s2.b_2.a(2, delta)
                    )
                )
                Unit
            }
            17 -> {
                val state = v as b2_2
                val callback = w as (Any?) -> Any?
                val delta = state.e
                // The value is cleared before the callback runs, so anything the callback adds to
                // state.e is kept for the next call.
                state.e = 0.0f
                callback.invoke(delta)
                Unit
            }
            18 -> {
                val settingsPreferences = (v as SettingsHolder).settingsPreferences
                val buildNumberMillis = w as String
                val currentMillis = o as String?
                if (currentMillis != null && currentMillis == settingsPreferences.buildNumberMillis) {
                    val hashMap = HashMap<String, String>()
                    hashMap["build_number_millis"] = buildNumberMillis
                    settingsPreferences.buildNumberMillis = currentMillis
                    // parseInt throws NumberFormatException for a non-numeric string. For example,
                    // 7500 logs B7001_8000, 4000 logs B4000_5000, and anything below 4000 logs
                    // nothing.
                    val buildNumber = Integer.parseInt(buildNumberMillis)
                    when {
                        buildNumber > 8000 -> rj.c_2.a(BuildNumber.B8001_9000.name, "BuildNumber", hashMap)
                        buildNumber > 7000 -> rj.c_2.a(BuildNumber.B7001_8000.name, "BuildNumber", hashMap)
                        buildNumber > 6000 -> rj.c_2.a(BuildNumber.B6001_7000.name, "BuildNumber", hashMap)
                        buildNumber > 5000 -> rj.c_2.a(BuildNumber.B5001_6000.name, "BuildNumber", hashMap)
                        buildNumber >= 4000 -> rj.c_2.a(BuildNumber.B4000_5000.name, "BuildNumber", hashMap)
                    }
                }
                Unit
            }
            19 -> {
                val fragment = v as CertsFragment
                val viewModel = w as CertsViewModel
                val list = o as List<*>?
                fragment.footerAdapter.g(0)
                // A null list changes nothing else. An empty list shows the empty state, with the
                // search image and message while a search is active.
                if (list != null) {
                    if (list.isNotEmpty()) {
                        fragment.certsAdapter.x(list, b9.f_2(14, fragment, viewModel))
                    } else {
                        val isSearchActive = viewModel.searchActive
                        fragment.showErrorState(
                            if (isSearchActive) R.drawable.no_search_image else R.drawable.no_data_image,
                            fragment.getString(
                                if (isSearchActive) R.string.certs_fragment_no_search_data_message
                                else R.string.certs_fragment_no_data_message
                            ),
                            true
                        )
                    }
                }
                Unit
            }
            20 -> {
                val fragment = v as ResourceListFragment
                val viewModel = w as ResourceViewModel
                // A null value is ignored; true and false both trigger the reload.
                if (o as Boolean? != null) {
                    // Plain resource lists reload by filter name. Resource-group lists instead
                    // push a copy of the current filter that carries this fragment's group id.
                    if (!fragment.isResourceGroupResources) {
                        val filterName = viewModel.selectedFilter().filterName
                        viewModel.filterNameData.k(filterName)
                    } else {
                        val resourceGroupId = fragment.resourceGroupId
                        viewModel.filterUpdates.i(
                            (viewModel.filterState.value as ResourceFilter).copy(resourceGroupId = resourceGroupId)
                        )
                    }
                    // Scrolls to the top and passes null to the adapter before the refresh is
                    // requested.
                    fragment.binding.recyclerView.h0(0)
                    fragment.resourceAdapter.w(null)
                    viewModel.refresher.i().i(null)
                }
                Unit
            }
            21 -> {
                val node = v as i1.l0_2
                val path = w as i3.r0_2
                val scope = o as i3.q0_2
                if (node.g2) {
                    i3.q0_2.o(scope, path, scope.O(node.c2), scope.O(node.d2))
                } else {
                    i3.q0_2.i(scope, path, scope.O(node.c2), scope.O(node.d2))
                }
                Unit
            }
            22 -> {
                val holder = v as i1.d1_2
                val view = w as View
                val listener = holder.u
                // The listener is registered only for the first user of the view.
                if (holder.t == 0) {
                    h5.i0_2.k(view, listener)
                    // A view that is already attached gets no attach callback, so insets are
                    // requested here.
                    if (view.isAttachedToWindow) {
                        view.requestApplyInsets()
                    }
                    view.addOnAttachStateChangeListener(listener)
                    h5.q0_2.l(view, listener)
                }
                holder.t++
                c1.i0_2(4, holder, view)
            }
            23 -> {
                val viewModel = v as ResourceGroupsViewModel
                val fragment = w as ResourceGroupsFragment
                if (o as Boolean? != null) {
                    val isNodeName = fragment.isNodeName
                    viewModel.loadResourceGroups(fragment.nodeType, fragment.groupId, fragment.groupOwnerId, isNodeName)
                }
                // Unlike branch 20, the refresh is requested even when the value is null.
                viewModel.refresher.i().i(null)
                Unit
            }
            24 -> kotlin.sequences.`SequencesKt___SequencesKt$minus$1`.a(v as Ref.BooleanRef, w, o)
            25 -> {
                val holder = v as l1.c_2
                val entry = w as l1.d_2
                // Both references are set to null after use, so a repeated call finds null and
                // does nothing.
                holder.c2?.b()
                holder.c2 = null
                entry.b?.L(Unit)
                entry.b = null
                Unit
            }
            26 -> {
                val registry = v as l1.p0_2
                registry.w.i(w)
                c1.i0_2(5, registry, w)
            }
            27 -> {
                val parent = v as j2.e_2
                val entry = w as j2.c_2
                val restored = o as Map<*, *>?
                l1.p0_2(parent, restored, entry)
            }
            28 -> {
                val fragment = v as CsrFragment
                val viewModel = w as CsrViewModel
                val list = o as List<*>?
                fragment.footerAdapter.g(0)
                if (list != null) {
                    if (list.isNotEmpty()) {
                        // Same flow as branch 19, except that it calls showEmptyState.
                        fragment.csrAdapter.x(list, b9.f_2(22, fragment, viewModel))
                    } else {
                        val isSearchActive = viewModel.searchActive
                        fragment.showEmptyState(
                            if (isSearchActive) R.drawable.no_search_image else R.drawable.no_data_image,
                            fragment.getString(
                                if (isSearchActive) R.string.csr_fragment_no_search_data_message
                                else R.string.csr_fragment_no_data_message
                            ),
                            true
                        )
                    }
                }
                Unit
            }
            else -> {
                val viewModel = w as ItemViewModel
                val liveData = v as m0_2
                val request = o as ItemRequest
                // The job is launched in the view model's scope, and g1_2 is attached to it
                // together with the LiveData and the request.
                val job = ql.i0_2.o(z0_2.j(viewModel), xl.d_2.v, null, n7.g_2(request, viewModel, null, 2), 2)
                job.Y(g1_2(job, liveData, request))
                Unit
            }
        }
    }
}
