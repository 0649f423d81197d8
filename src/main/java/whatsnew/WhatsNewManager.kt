/*
 * Maps app version strings to positions in an ordered list of what's-new message string resources.
 * The map and the list are tied only by index, so a new message must be appended to
 * whatsNewMessages() and the version keys pointed at its new position. Version strings missing
 * from the map resolve to index 0, the first message.
 */
package whatsnew

import android.content.Context
import com.calvodex.pam360.R
import com.calvodex.pam360.core.preferences.SettingsPreferences

class WhatsNewManager(val context: Context, val settingsPreferences: SettingsPreferences) {

    companion object {

        /**
         * Builds a new 20-element list on every call; positions 0 to 19 are the values used in
         * VERSION_TO_INDEX_MAP, so reordering entries changes which message each version gets.
         */
        fun whatsNewMessages() = listOf(
            R.string.whats_new_message_pam_2_1_0,
            R.string.whats_new_message_pam_2_2_0,
            R.string.whats_new_message_pam_2_2_3,
            R.string.whats_new_message_pam_2_3_0,
            R.string.whats_new_message_pam_2_4_0,
            R.string.whats_new_message_pam_2_4_1,
            R.string.whats_new_message_pam_2_4_3,
            R.string.whats_new_message_pam_2_5_0,
            R.string.whats_new_message_pam_2_6_0,
            R.string.whats_new_message_pam_2_7_0,
            R.string.whats_new_message_pam_2_8_0,
            R.string.whats_new_message_pam_2_9_0,
            R.string.whats_new_message_pam_2_10_0,
            R.string.whats_new_message_pam_2_14_1,
            R.string.whats_new_message_pam_2_15_0,
            R.string.whats_new_message_pam_2_15_1,
            R.string.whats_new_message_pam_2_15_2,
            R.string.whats_new_message_pam_2_16_0,
            R.string.whats_new_message_pam_2_16_1,
            R.string.whats_new_message_pam_2_16_2
        )

        /**
         * Keys are matched as exact strings with no parsing, so several versions share a message,
         * e.g. "2.3.0" through "2.3.4" all give 3 and "2.10.0" through "2.14" all give 12, while
         * "2.14" and "2.14.1" are distinct keys.
         */
        internal val VERSION_TO_INDEX_MAP = mapOf(
            "2.1.0" to 0,
            "2.2.0" to 1,
            "2.2.3" to 2,
            "2.3.0" to 3,
            "2.3.1" to 3,
            "2.3.2" to 3,
            "2.3.3" to 3,
            "2.3.4" to 3,
            "2.4.0" to 4,
            "2.4.1" to 5,
            "2.4.2" to 5,
            "2.4.3" to 6,
            "2.5.0" to 7,
            "2.6.0" to 8,
            "2.7.0" to 9,
            "2.7.0.1" to 9,
            "2.8.0" to 10,
            "2.8.1" to 10,
            "2.8.2" to 10,
            "2.9.0" to 11,
            "2.9.1" to 11,
            "2.10.0" to 12,
            "2.10.1" to 12,
            "2.10.2" to 12,
            "2.11" to 12,
            "2.12" to 12,
            "2.13" to 12,
            "2.14" to 12,
            "2.14.1" to 13,
            "2.15.0" to 14,
            "2.15.1" to 15,
            "2.15.2" to 16,
            "2.16.0" to 17,
            "2.16.1" to 18,
            "2.16.2" to 19
        )

    }

}

/**
 * Example: "2.16.2" gives 19, the last message; a version missing from the map, such as "3.0.0",
 * gives 0.
 */
fun String.versionToIndex() = WhatsNewManager.VERSION_TO_INDEX_MAP[this] ?: 0
