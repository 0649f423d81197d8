package app.util

import android.content.Context
import dagger.hilt.android.flags.FragmentGetContextFix

/** Hilt's fragment getContext() fix, under the name that the hand-copied Hilt base asks. */
object ContextFixUtil {
    fun needsFix(context: Context?): Boolean = FragmentGetContextFix.isFragmentGetContextFixDisabled(context)
}
