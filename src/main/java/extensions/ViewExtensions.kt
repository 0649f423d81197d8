package extensions

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.text.util.Linkify
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.core.text.util.LinkifyCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import app.util.setEndIconAction
import util.withFooter
import util.withFooter as footed

/** The view helpers under the name that the accounts list calls them by. */
object ViewExtensions {
    /** A search field with [drawable] at its end to clear it; [action] gets each new text. */
    fun setEndDrawableAction(field: EditText, drawable: Drawable?, action: (Any?) -> Any?) =
        field.setEndIconAction(drawable) { action(it) }

    fun withFooter(adapter: RecyclerView.Adapter<*>, footer: RecyclerView.Adapter<*>) = adapter.footed(footer)
}

/** The list with the load-state footer below it. */
fun RecyclerView.Adapter<*>.withLoadStateFooter(footer: RecyclerView.Adapter<*>): ConcatAdapter = withFooter(footer)

/** Shows [drawable] at the field's end; a tap on it runs [onClick]. */
@SuppressLint("ClickableViewAccessibility")
fun EditText.setEndDrawableClickListener(drawable: Drawable?, onClick: () -> Unit) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
    setOnTouchListener { _, event ->
        val end = compoundDrawablesRelative[2]
        (end != null && event.action == MotionEvent.ACTION_UP && event.x >= width - paddingEnd - end.bounds.width()).also { if (it) onClick() }
    }
}

/** Shows [url] as a link that opens in the browser. */
fun TextView.setLink(url: String) {
    text = url
    LinkifyCompat.addLinks(this, Linkify.WEB_URLS)
}
