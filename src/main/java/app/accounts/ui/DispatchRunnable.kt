package app.accounts.ui

import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.hardware.camera2.TotalCaptureResult
import android.text.SpannableStringBuilder
import android.util.ArrayMap
import android.view.Surface
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.camera.view.PreviewView
import androidx.lifecycle.z0_2
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.util.NetworkState
import com.zoho.apptics.feedback.ui.IZAFeedbackActivity
import d0.n1_2
import app.util.af_2
import app.util.vd_2
import f0.c2_2
import f0.t1_2
import f0.v1_2
import app.serialization.dispatch.i0_2
import sheets.AccountDetailSheet
import status.NetworkStatusHolder
import status.StatusRefreshTask
import status.StatusViewModel
import t0.r_2
import views.PasswordFieldHolder
import w.v_2

/**
 * Runs one of several deferred actions; [kind] selects the action and [first] and [second]
 * carry its two captured values.
 */
class DispatchRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    /**
     * first and second are cast to the types that kind expects, so a mismatched pair throws
     * ClassCastException when the runnable runs.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val viewModel = first as AccountsListViewModel
                val accountFragment = second as AccountsFragment
                // Empty only in search mode with no items, so outside search the list is always
                // shown. h0(0) runs only in the empty case.
                val empty = viewModel.isSearchMode.d() == true &&
                    (accountFragment.accountsAdapter.e as h7.c_2).a() == 0
                accountFragment.showEmptyState(empty, null, null)
                if (empty) {
                    accountFragment.binding.accountsRecyclerView.h0(0)
                }
            }
            1 -> {
                val recyclerView = first as RecyclerView
                val accountFragment = second as AccountsFragment
                // This path always hides the empty state, whatever the item count.
                recyclerView.h0(0)
                accountFragment.showEmptyState(false, null, null)
            }
            2 -> {
                val holder = first as p.j_2
                val request = second as n1_2
                (holder.v as PreviewView).c2.g(request)
            }
            3 -> {
                val renderer = first as r_2
                val request = second as n1_2
                val current = renderer.h
                // Identity check: h and g are cleared only if this request is still the current
                // one, so a newer request set in the meantime stays in place.
                if (current != null && current === request) {
                    renderer.h = null
                    renderer.g = null
                }
                // The pending l is run and cleared whether or not the request above matched.
                val pending = renderer.l
                if (pending != null) {
                    pending.b()
                    renderer.l = null
                }
            }
            4 -> {
                val sheet = first as AccountDetailSheet
                val holder = second as PasswordFieldHolder
                // Masks the password again
                sheet.onPasswordToggle.invoke(holder, false, SpannableStringBuilder("********"))
            }
            5 -> {
                val holder = first as PasswordFieldHolder
                val callback = second as a9.a_2
                // The password view is hidden before the callback runs.
                holder.passwordView.setShowPassword(false)
                callback.invoke()
            }
            6 -> {
                val holder = first as NetworkStatusHolder
                val viewModel = second as StatusViewModel
                // The refresh starts only when the last network state was SUCCESS. Otherwise
                // nothing happens.
                if (holder.networkState.d() == NetworkState.SUCCESS) {
                    i0_2.o(z0_2.h(viewModel), null, null, StatusRefreshTask(viewModel, null, 0), 3)
                }
            }
            7 -> (first as v4.b_2).h(second as Typeface)
            8 -> {
                val activity = first as IZAFeedbackActivity
                val mailLayout: AdapterView<*> = second as AppCompatSpinner
                // This selects the entry two before the end of b, then moves the spinner to i() so
                // the view follows the model.
                activity.viewModel.p(activity.viewModel.b.size - 2)
                mailLayout.setSelection(activity.viewModel.i())
            }
            9 -> {
                val camera = first as w.j_2
                val callback = second as f0.j_2
                // The callback is removed from both the b set and the c map, so neither still
                // holds it.
                val registry = camera.x
                (registry.b as HashSet<Any?>).remove(callback)
                (registry.c as ArrayMap<Any?, Any?>).remove(callback)
            }
            10 -> {
                val camera = first as w.j_2
                val completer = second as i4.i_2
                val token = camera.s()
                i0.i_2.e(true, af_2.a(w.f_2(camera, token)), completer, vd_2.a())
            }
            11 -> {
                val owner = first as a0.k
                val result = second as TotalCaptureResult
                // Listeners whose a(result) returns true are collected and removed after the loop,
                // because removing from the HashSet while iterating it would throw
                // ConcurrentModificationException.
                val completed = HashSet<w.i_2>()
                val listeners = owner.b as HashSet<w.i_2>
                for (listener in listeners) {
                    if (listener.a(result)) {
                        completed.add(listener)
                    }
                }
                if (!completed.isEmpty()) {
                    listeners.removeAll(completed)
                }
            }
            12 -> {
                val surface = first as Surface
                val surfaceTexture = second as SurfaceTexture
                surface.release()
                surfaceTexture.release()
            }
            13 -> {
                val camera = first as v_2
                val completer = second as i4.i_2
                val session = camera.k2
                // With no session, the completer gets false at once instead of a lookup.
                if (session == null) {
                    completer.b(false)
                } else {
                    val id = v_2.w(session)
                    completer.b(camera.c.O(id))
                }
            }
            14 -> {
                val camera = first as v_2
                val useCase = second as String
                // The use case is marked inactive, but its entry is dropped only when e is also
                // false. K() runs even when the use case was never registered.
                camera.t("Use case $useCase INACTIVE", null)
                val attachInfo = camera.c.w as LinkedHashMap<String, c2_2>
                if (attachInfo.containsKey(useCase)) {
                    val info = attachInfo[useCase]!!
                    info.f = false
                    if (!info.e) {
                        attachInfo.remove(useCase)
                    }
                }
                camera.K()
            }
            15 -> (first as t1_2).a(second as v1_2)
            16 -> {
                val processor = first as w8.d_2
                val id = second as d9.k
                // The listeners are iterated while holding processor.k, so code that also locks k
                // cannot change the list mid-loop. Every listener gets e(id, false).
                synchronized(processor.k) {
                    for (listener in processor.j as ArrayList<w8.a_2>) {
                        listener.e(id, false)
                    }
                }
            }
            else -> {
                // Every kind outside 0 to 16 lands here.
                val scheduler = first as x8.d_2
                val token = second as w8.i_2
                scheduler.b.j(token, 3)
            }
        }
    }
}
