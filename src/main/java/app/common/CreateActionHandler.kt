package app.common

/** A list whose screen offers a create button: the host calls [openCreateScreen] when it is tapped. */
interface CreateActionHandler {
    fun openCreateScreen()
}
