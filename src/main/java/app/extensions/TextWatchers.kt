package app.extensions

import android.widget.EditText
import androidx.core.widget.doAfterTextChanged

/** Runs [onChange] after each change of the field's text. */
fun EditText.addTextWatcher(onChange: (String) -> Unit) = doAfterTextChanged { onChange(it?.toString().orEmpty()) }
