// Stand-in for the memobile views library (not served): a tags field whose chips are the
// comma-separated words of its text; the text after the last comma is still being typed.
package com.memobile.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged

class ChipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    /** Hears the chips change: the field's comma-separated text. */
    fun interface ChipWatcher {
        fun onChipsChanged(chips: String)
    }

    private var watcher: ChipWatcher? = null

    init {
        doAfterTextChanged { watcher?.onChipsChanged(it?.toString().orEmpty()) }
    }

    fun setMChipWatcher(watcher: ChipWatcher) {
        this.watcher = watcher
    }

    /** Where the chips end: just after the last comma. */
    val chipsEndIndex: Int get() = text.toString().lastIndexOf(',') + 1

    val current: Int get() = chipsEndIndex

    /** What was typed after the last chip. */
    val trailingText: String get() = text.toString().substring(chipsEndIndex)

    /** Adds [chip] after the others. */
    fun addChip(chip: String) = append("$chip,")
}
