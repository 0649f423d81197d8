package fb

import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth

/** Glance's size modifiers under their short names: [a] and [d] fill the widget, [b] its width. */
object c0_2 {
    fun a(modifier: f6.n_2) = f6.n_2(modifier.modifier.fillMaxSize())
    fun b(modifier: f6.n_2) = f6.n_2(modifier.modifier.fillMaxWidth())
    fun d(modifier: f6.n_2) = f6.n_2(modifier.modifier.fillMaxSize())
}
