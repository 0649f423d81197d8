package com.calvodex.pam360.util

import androidx.annotation.Keep
import com.calvodex.pam360.R

@Keep
enum class ClipboardTimeout(val displayNameRes:Int,val timeInSecs:Int) {
    NEVER(R.string.clipboard_timeout_never,-1),
    SECS_30(R.string.clipboard_timeout_30_secs,30),
    SECS_60(R.string.clipboard_timeout_60_secs,60),
    SECS_90(R.string.clipboard_timeout_90_secs,90),
    SECS_120(R.string.clipboard_timeout_120_secs,120),
    ;

    companion object {
        /**
         * Converts Clipboard timeout in secs or ms to enum value
         * @param value milliseconds if value is >= 1000, otherwise seconds
         */
        fun fromInt(value:Int?):ClipboardTimeout {
            val timeInSecs=when {
                // A null input maps to NEVER.
                value==null -> return NEVER//invalid value
                // Any value of 1000 or more is read as milliseconds, so 60000 becomes 60, while 45
                // stays 45.
                value>=1000 -> value/1000//value was in milliseconds
                else -> value
            }
            // Only exact second values pick an entry. For example, 45 matches nothing and falls
            // through.
            val selection=when(timeInSecs) {
                Constants.NEVER_EXPIRE_TIME -> NEVER
                30 -> SECS_30
                60 -> SECS_60
                90 -> SECS_90
                120 -> SECS_120
                else -> null
            }
            return when {
                selection!=null -> return selection
                value.isValidTimeStampInSecs() -> (value * 1000L) - System.currentTimeMillis()//value was a timestamp in seconds
                else -> return NEVER//invalid value
            }.let { milliseconds ->
                with(milliseconds / 1000L) {//convert milliseconds to seconds
                    // The remaining seconds must equal an entry's timeInSecs exactly; any other
                    // value gives NEVER.
                    ClipboardTimeout.entries.find { entry -> entry.timeInSecs.toLong() == this } ?: NEVER
                }
            }
        }
    }
}
