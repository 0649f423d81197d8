package whatsnew

import android.content.Context
import android.content.pm.ShortcutManager
import android.support.v4.media.session.a_2
import androidx.core.google.shortcuts.ShortcutInfoChangeListenerImpl
import ee.f_2
import u4.c_2

object ShortcutHelper {

    fun refreshShortcuts(context: Context) {
        // Only the "accessRequest" shortcut is removed, and this same id list is reported to every
        // listener below.
        val shortcuts = listOf("accessRequest")
        context.getSystemService(ShortcutManager::class.java).removeDynamicShortcuts(shortcuts)
        c_2.b(context)
        // Tell every registered shortcut listener that these shortcuts were removed
        for (listener in c_2.a(context) as List<ShortcutInfoChangeListenerImpl>) {
            val urls = ArrayList<String>()
            for (id in shortcuts) {
                // One entry is built per removed id, in the same order as shortcuts.
                urls.add(a_2.c(listener.a, id))
            }
            val appIndex = listener.b
            appIndex.a.a(f_2(3, null, urls.toTypedArray(), null, null, null, null))
        }
    }

}
