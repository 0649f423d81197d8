package app.ui.fields

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.calvodex.pam360.R
import com.google.android.material.materialswitch.MaterialSwitch

/** One settings row (layout settings_row): its title, its value line and, for a switch row, the switch. */
class SettingsRowBinding(@JvmField val root: View, title: Int, isSwitch: Boolean) {
    @JvmField val subtitle1: TextView = root.findViewById(R.id.subtitle1)
    @JvmField val subtitle2: TextView = root.findViewById(R.id.subtitle2)
    @JvmField val switchButton: MaterialSwitch = root.findViewById(R.id.switchButton)

    init {
        subtitle1.setText(title)
        switchButton.isVisible = isSwitch
    }
}
