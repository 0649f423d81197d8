package app.ui.runnable

import com.memobile.views.ChipsView

/** Work posted to a view, merged: [kind] 12 puts the saved tags ([values]) into the form's tags field as chips. */
class SwitchingRunnable(private val view: Any, private val values: Any?, private val owner: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            12 -> (values as List<*>).forEach { (view as ChipsView).addChip(it.toString()) }
        }
    }
}
