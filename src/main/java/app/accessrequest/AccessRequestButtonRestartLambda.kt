package app.accessrequest

import android.content.Context

/** Runs the widget's request-count box again with its arguments, when its scope recomposes. */
class AccessRequestButtonRestartLambda(
    private val widget: AccessRequestWidget, private val context: Context, private val message: String,
    private val isLoading: Boolean, private val changed: Int,
) : Function2<y1.s_2, Int, Unit> {
    override fun invoke(composer: y1.s_2, ignored: Int) = widget.showAccessRequestButton(context, message, isLoading, composer, changed or 1)
}
