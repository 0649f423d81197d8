package util

import android.widget.Button
import com.google.android.material.color.MaterialColors

/** A dialog's button drawn as a text button in the theme's primary colour. */
fun setupTextButton(button: Button) {
    button.setTextColor(MaterialColors.getColor(button, androidx.appcompat.R.attr.colorPrimary))
    button.background = null
}
