package util

import android.graphics.drawable.Drawable
import android.widget.EditText
import app.util.AvatarUtils

/** Opens a list's search field: it takes the focus and the keyboard. */
fun EditText.open() {
    requestFocus()
    AvatarUtils.showKeyboard(this)
}

/** Closes a list's search field: the keyboard goes. */
fun EditText.close() {
    clearFocus()
    AvatarUtils.hideKeyboard(this)
}

/** A search field with its clear button; onText gets each new text. */
fun EditText.addTextChangedListener(clearDrawable: Drawable?, onText: (CharSequence?) -> Unit) =
    AvatarUtils.setupSearchField(this, clearDrawable) { onText(it) }
