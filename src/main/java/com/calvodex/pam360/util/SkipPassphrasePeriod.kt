/*
 * Pairs each choice of how long the passphrase may be skipped with its label resource and a
 * duration in milliseconds, where NEVER is 0.
 */
package com.calvodex.pam360.util

import androidx.annotation.Keep
import com.calvodex.pam360.R

@Keep
enum class SkipPassphrasePeriod(val displayNameRes:Int,val timeInMillis:Long) {
    NEVER(R.string.skip_passphrase_never,0),
    SECONDS_30(R.string.skip_passphrase_timeout_30_secs,30000),
    SECONDS_60(R.string.skip_passphrase_timeout_60_secs,60000),
    SECONDS_90(R.string.skip_passphrase_timeout_90_secs,90000),
    SECONDS_120(R.string.skip_passphrase_timeout_120_secs,120000),
}
