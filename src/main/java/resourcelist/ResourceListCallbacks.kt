package resourcelist

/** What a tap on a row of the resource list reports. */
interface ResourceListCallbacks {
    fun onResourceClick(position: Int, resourceId: String, resourceName: String)
}
