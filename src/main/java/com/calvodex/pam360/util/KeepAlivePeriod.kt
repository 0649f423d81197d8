package com.calvodex.pam360.util

import androidx.annotation.Keep
import com.calvodex.pam360.R

@Keep
enum class KeepAlivePeriod(val displayNameRes:Int,val timeInMillis:Long) {
    NEVER(R.string.keep_alive_never,0),
    ONE_HOUR(R.string.keep_alive_one_hour,3600000),
    /**
     * These products are Int arithmetic, but the largest is 28,800,000, well inside Int range,
     * before widening to Long.
     */
    TWO_HOUR(R.string.keep_alive_two_hour,3600000*2),
    FOUR_HOUR(R.string.keep_alive_four_hours,3600000*4),
    EIGHT_HOUR(R.string.keep_alive_eight_hours,3600000*8),
    ;

    companion object {

        /**
         * Converts Keep alive period to enum value
         * @param value milliseconds if value is <= DAY in ms or TimeStamp otherwise seconds
         */
        fun fromLong(value:Long?):KeepAlivePeriod {
            val timeInMs=when {
                value==null -> return ONE_HOUR//invalid value
                // Values up to a day are taken as milliseconds, so 7200000 gives TWO_HOUR.
                value<=Constants.DAY_IN_MS -> value//value is in ms
                value.isValidTimeStampInSecs() -> (value * 1000L) - System.currentTimeMillis()//value was a timestamp in seconds
                else -> Constants.NEVER_EXPIRE_TIME.toLong()//invalid value
            }
            // Any value with no exact match gives FOUR_HOUR, while a null input gave ONE_HOUR
            // above.
            return KeepAlivePeriod.entries.find { keepAlivePeriod -> keepAlivePeriod.timeInMillis == timeInMs} ?: FOUR_HOUR
        }
    }

}
