package app.ui.bundle

/** The bundle builder, under the name that the personal form's save result uses. */
object BundleUtils {
    fun bundleOf(vararg pairs: Pair<String, Any?>) = androidx.core.os.bundleOf(*pairs)
}
