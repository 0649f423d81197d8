package app.util

import android.content.Context
import dagger.hilt.android.EntryPointAccessors

/** Hilt's entry-point accessor under its short name: [a] gives the app component as the entry point [type]. */
object td_2 {
    fun <T : Any> a(context: Context, type: Class<T>): T = EntryPointAccessors.fromApplication(context, type)
}
