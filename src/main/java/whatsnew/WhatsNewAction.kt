package whatsnew

/** What the what's-new dialog asks home to do next: nothing, or open smart login in the settings. */
enum class WhatsNewAction { NONE, SETTINGS }
