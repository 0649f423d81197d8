/*
 * Pairs each theme choice with its label and its AppCompatDelegate night-mode constant. from maps
 * a stored constant back to a choice, giving null for null or unmatched values.
 */
package com.calvodex.pam360.util

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatDelegate
import com.calvodex.pam360.R

@Keep
enum class UIMode(val displayNameRes:Int, val appCompatDelegateConstant:Int) {
    NIGHT(R.string.ui_mode_night,AppCompatDelegate.MODE_NIGHT_YES),
    LIGHT(R.string.ui_mode_light,AppCompatDelegate.MODE_NIGHT_NO),
    BATTERY(R.string.ui_mode_battery,AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY),
    SYSTEM(R.string.ui_mode_system,AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    ;

    companion object {
        fun from(appCompatDelegateConstant:Int?) = UIMode.entries.find { uiMode -> uiMode.appCompatDelegateConstant==appCompatDelegateConstant }
    }
}
