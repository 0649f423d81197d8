package app.resources

/** A list of resources whose rows report the picked resource (an older search page's; no kept screen is one). */
interface ResourceGroupsController {
    val listener: ResourceSelectionListener
}

/** Hears which resource was picked, with its account count. */
interface ResourceSelectionListener {
    fun onResourceSelected(accountCount: Int, resourceId: String, resourceName: String)
}
