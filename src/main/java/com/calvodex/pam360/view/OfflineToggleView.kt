package com.calvodex.pam360.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import com.calvodex.pam360.R

/** The navigation header's offline switch; its owner sets what it shows from the stored mode. */
class OfflineToggleView(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs) {
    init {
        setText(R.string.navigation_offline_mode)
    }

    fun setOfflineEnabled(enabled: Boolean) {
        isChecked = enabled
    }
}
