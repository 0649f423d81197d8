package app.accessrequest

import android.content.Context

/** Runs the widget's message box again with its arguments, when its scope recomposes. */
class MessageRestartLambda(
    private val widget: AccessRequestWidget, private val context: Context, private val message: String,
    private val isButtonEmpty: Boolean, private val isButtonAbsent: Boolean, private val changed: Int,
) : Function2<y1.s_2, Int, Unit> {
    override fun invoke(composer: y1.s_2, ignored: Int) =
        widget.showMessage(context, message, isButtonEmpty, isButtonAbsent, composer, changed or 1)
}
