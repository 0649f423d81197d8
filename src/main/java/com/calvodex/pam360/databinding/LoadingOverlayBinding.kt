/*
 * Binding for the saving or loading overlay. Its four views are looked up inside the given root
 * only, so several copies of the layout can each have their own binding.
 */
package com.calvodex.pam360.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.calvodex.pam360.R
import databinding.PlainBinding

/** The dimmed overlay with a progress and its status (layout layout_personal_saving_overlay). */
class LoadingOverlayBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * Without a dimmer id under this root, building the binding fails.
     */
    @JvmField val dimmer: View = root.findViewById(R.id.dimmer)
    @JvmField val dialogView: View = root.findViewById(R.id.dialogView)
    @JvmField val dialogViewLoader: ProgressBar = root.findViewById(R.id.dialogViewLoader)
    @JvmField val dialogViewStatus: TextView = root.findViewById(R.id.dialogViewStatus)
}
