/*
 * Serves as a one-argument callback whose mode picks the job. Modes 0 and 1 place every collected
 * item at offset (0, 0) in the given scope. Any other mode treats the argument as a String and
 * appends it to the same list as a LogEntry.
 */
package app.ui.animation

import app.attachment.LogEntry
import app.ui.layout.PlacedItem
import app.ui.layout.PlacingScope
import kotlin.jvm.internal.Lambda

class ItemCollector(
    private val mode: Int,
    private val items: ArrayList<Any?>
) : Lambda<Unit>(1), Function1<Any?, Unit> {

    override fun invoke(obj: Any?) {
        when (mode) {
            0 -> {
                val scope = obj as PlacingScope
                val itemCount = items.size
                for (i in 0 until itemCount) {
                    // Items are placed in list order, and an empty list places nothing.
                    scope.place(items[i] as PlacedItem, 0, 0)
                }
            }
            1 -> {
                val scope = obj as PlacingScope
                val itemCount = items.size
                for (i in 0 until itemCount) {
                    // Same as mode 0, but each item goes through placeRelative.
                    scope.placeRelative(items[i] as PlacedItem, 0, 0)
                }
            }
            else -> {
                val text = obj as String
                // Every entry added here carries the fixed false flag.
                items.add(LogEntry(text, false))
            }
        }
    }
}
