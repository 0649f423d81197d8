package app.accessrequest

/** Runs the widget's loading row again with its arguments, when its scope recomposes. */
class LoadingIndicatorRestartLambda(
    private val widget: AccessRequestWidget, private val loggedIn: Boolean, private val isLoadingIndictor: Boolean, private val changed: Int,
) : Function2<y1.s_2, Int, Unit> {
    override fun invoke(composer: y1.s_2, ignored: Int) = widget.showLoadingIndicator(loggedIn, isLoadingIndictor, composer, changed or 1)
}
