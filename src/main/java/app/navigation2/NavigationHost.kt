package app.navigation2

/** The screen under the navigation sheet: it opens what a menu item names. */
interface NavigationHost {
    fun navigateTo(itemId: Int)
}
