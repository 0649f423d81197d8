package whatsnew

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.UserRolePreferences
import com.calvodex.pam360.ui.shortcut.ShortcutActivity

class ShortcutHelper(private val context: Context, private val userRolePreferences: UserRolePreferences) {

    fun refreshShortcuts(context: Context) {
        // Only the "accessRequest" shortcut is removed; the shortcut listeners are told of it too.
        val shortcuts = listOf("accessRequest")
        ShortcutManagerCompat.removeDynamicShortcuts(context, shortcuts)
    }

    /**
     * The access-request shortcut is offered while access control is on for the user, and removed
     * otherwise.
     */
    fun addShortCuts() {
        if (!userRolePreferences.isAccessControlEnabled) {
            refreshShortcuts(context)
            return
        }
        val intent = Intent(context, ShortcutActivity::class.java)
            .setAction(Intent.ACTION_VIEW)
            .putExtra("shortcut_destination", "access_request")
        val shortcut = ShortcutInfoCompat.Builder(context, "accessRequest")
            .setShortLabel(context.getString(R.string.shortcut_access_request_label))
            .setIntent(intent)
            .build()
        ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)
    }
}
