/*
 * Exposes the views of one personal account detail row and inflates that row's layout. The views
 * are the title, value, reveal toggle, TOTP ring, QR button and copy button, each found by ID once
 * at construction. A second set of names hands back the same objects for the code that reveals a
 * TOTP.
 */
package detailbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import com.calvodex.pam360.feature.common.view.PasswordToggleView
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import databinding.PlainBinding

/**
 * One row of a personal account's details (layout layout_personal_detail_item): title, value, the
 * reveal toggle, the TOTP ring and QR button, copy. The TOTP reveal reads the same views as
 * [passwordToggle], [progressBar] and [passwordText].
 */
class LayoutDetailItemBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * These lookups happen only once, so the layout must carry every ID; a missing one fails the
     * non-null field while the binding is being built.
     */
    @JvmField val titleText: TextView = root.findViewById(R.id.titleText)
    @JvmField val valueText: TextView = root.findViewById(R.id.valueText)
    @JvmField val totpProgress: CircularProgressIndicator = root.findViewById(R.id.totpProgress)
    @JvmField val passwordToggleButton: PasswordToggleView = root.findViewById(R.id.passwordToggleButton)
    @JvmField val qrButton: MaterialButton = root.findViewById(R.id.qrButton)
    @JvmField val copyButton: MaterialButton = root.findViewById(R.id.copyButton)

    /**
     * These getters return the very objects held by the fields above, not new lookups. A change
     * made through either name therefore lands on the same view.
     */
    val passwordToggle: PasswordToggleView get() = passwordToggleButton
    val progressBar: CircularProgressIndicator get() = totpProgress
    val passwordText: TextView get() = valueText

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutDetailItemBinding =
            DataBindingUtil.inflate(inflater, R.layout.layout_personal_detail_item, parent, attachToParent)
    }
}
