package extensions

import android.graphics.drawable.Drawable
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.util.setEndIconAction
import util.withFooter as footed

/** The view helpers under the name that the accounts list calls them by. */
object ViewExtensions {
    /** A search field with [drawable] at its end to clear it; [action] gets each new text. */
    fun setEndDrawableAction(field: EditText, drawable: Drawable?, action: (Any?) -> Any?) =
        field.setEndIconAction(drawable) { action(it) }

    fun withFooter(adapter: RecyclerView.Adapter<*>, footer: RecyclerView.Adapter<*>) = adapter.footed(footer)
}
