package ui

/** A list whose screen offers a create button: the host calls [addAction] when it is tapped. */
interface ActionHandler {
    fun addAction()
}
