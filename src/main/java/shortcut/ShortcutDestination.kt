package shortcut

/** Where a launcher shortcut, a widget or a what's-new action sends the user after sign-in. */
enum class ShortcutDestination(val value: String) {
    SMART_LOGIN("smart_login"),
    PASS_ACC_REQUEST("access_request"),
    ADVANCED_SEARCH("advanced_search");

    companion object {
        /** The destination of a "shortcut_destination" extra, or null for one the app does not know. */
        fun fromValue(value: String): ShortcutDestination? = values().firstOrNull { it.value == value }
    }
}
