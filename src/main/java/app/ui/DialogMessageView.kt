package app.ui

import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout

/** The "don't show again" line under a dialog's message. */
class DialogMessageView(context: Context) : LinearLayout(context) {
    private val checkBox = CheckBox(context)

    init {
        addView(checkBox)
    }

    fun setText(resId: Int) {
        checkBox.setText(resId)
    }

    fun isChecked(): Boolean = checkBox.isChecked
}
