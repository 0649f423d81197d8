package ua

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import databinding.EmptyStateBinding
import databinding.PlainBinding

/**
 * A key's or certificate's details sheet (layout bottom_sheet_dialog_kmp_detail): avatar, [title]
 * (the layout's variable), a certificate's status banner, the rows' container and the empty state.
 */
class BottomSheetDialogKmpDetailBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val avatar: ImageView = root.findViewById(R.id.avatar)
    @JvmField val titleView: TextView = root.findViewById(R.id.titleView)
    @JvmField val container: LinearLayout = root.findViewById(R.id.container)
    @JvmField val emptyView = EmptyStateBinding(component, root.findViewById(R.id.emptyView))
    @JvmField val statusLayout = StatusBannerBinding(component, root.findViewById(R.id.statusLayout))

    /** The certificate's name as the title (the layout's variable, under the certificate sheet's name). */
    fun setCertName(name: String?) {
        title = name
    }

    var title: String? = null
        set(value) {
            field = value
            titleView.text = value
        }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BottomSheetDialogKmpDetailBinding =
            DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_dialog_kmp_detail, parent, attachToParent)
    }
}

/** A status banner (layout layout_status_banner): its icon and text. */
class StatusBannerBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val statusIcon: ImageView = root.findViewById(R.id.statusIcon)
    @JvmField val statusText: TextView = root.findViewById(R.id.statusText)
}
