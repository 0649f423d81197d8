package app.util

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText

fun View.showKeyboard() = AvatarUtils.showKeyboard(this)

fun View.hideKeyboard() = AvatarUtils.hideKeyboard(this)

/** A search field with a clear button at its end; [onTextChanged] gets each new text. */
fun EditText.setEndIconAction(clearDrawable: Drawable?, onTextChanged: (String) -> Unit) =
    AvatarUtils.setupSearchField(this, clearDrawable) { onTextChanged(it) }
