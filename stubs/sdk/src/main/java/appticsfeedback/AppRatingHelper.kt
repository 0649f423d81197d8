// Stand-in for the rating SDK (not served): whether in-app rating prompts are on.
package appticsfeedback

object AppRatingHelper {
    var isEnabled = false
        private set

    fun enable(enabled: Boolean) {
        isEnabled = enabled
    }
}
