// Stand-in for the app-update SDK (not served): the update it offers is the one a run or a test
// sets in `l.a.pending` (none by default). Home asks it to check; with an update pending it opens
// its prompt (UpdatePromptActivity) for a result, 500 for a type "2" update and 501 otherwise, and
// keeps the events the app records (remind later, ignored alerts) in memory.
package yj

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import appticscontext.AppContextProvider

class l private constructor() {

    /** The update on offer. */
    @JvmField var pending: f_2? = null

    /** What the app reported about prompts: (update id, event). */
    val events = mutableListOf<Pair<String, k>>()

    /** The update on offer, if any. */
    fun j(): f_2? = pending

    /** The update the checker is asked about. */
    fun p(): f_2? = pending

    fun a(): Checker = Checker(this)

    /** The SDK's own settings. */
    fun g(): SharedPreferences = AppContextProvider.getPreferences()

    /** Looks for an update for the activity that asks; [listener] is the app's handle on the answer. */
    class Checker(private val sdk: l) {
        fun e(activity: Activity, listener: d6.s_2) {
            val update = sdk.pending ?: return
            val code = if (update.Y == "2") 500 else 501
            activity.startActivityForResult(Intent(activity, UpdatePromptActivity::class.java).putExtra("update_id", update.c), code)
        }
    }

    companion object {
        @JvmField val a = l()

        /** The prompt on screen is done with. */
        @JvmStatic fun h() = Unit

        @JvmStatic fun g(id: String, event: k) {
            a.events.add(id to event)
        }
    }
}
