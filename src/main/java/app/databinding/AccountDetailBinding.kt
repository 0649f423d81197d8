package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton
import databinding.PlainBinding

/**
 * An enterprise account's sheet (layout account_detail_sheet): avatar and [accountName], the
 * details' rows, the password, the connection info, the action button, the empty state with retry.
 */
class AccountDetailBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val avatar: ImageView = root.findViewById(R.id.avatar)
    @JvmField val accountNameText: TextView = root.findViewById(R.id.accountNameText)
    @JvmField val detailsContainer: LinearLayout = root.findViewById(R.id.detailsContainer)
    @JvmField val passwordText: TextView = root.findViewById(R.id.passwordText)
    @JvmField val connectionInfo = ConnectionInfo(root.findViewById(R.id.connectionInfoLayout))
    @JvmField val actionButton: MaterialButton = root.findViewById(R.id.actionButton)
    @JvmField val statusButton: MaterialButton = root.findViewById(R.id.statusButton)
    @JvmField val emptyState = EmptyState(root.findViewById(R.id.emptyState))
    @JvmField val retryButton: MaterialButton = root.findViewById(R.id.retryButton)

    /** The account's name, shown beside its avatar. */
    var accountName: String? = null
        set(value) {
            field = value
            accountNameText.text = value
        }

    class ConnectionInfo(@JvmField val connectionInfoLayout: LinearLayout)

    /** The empty state as the sheet reads it: its image and message. */
    class EmptyState(@JvmField val root: View) {
        @JvmField val icon: ImageView = root.findViewById(R.id.emptyImage)
        @JvmField val message: TextView = root.findViewById(R.id.emptyMessage)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AccountDetailBinding =
            DataBindingUtil.inflate(inflater, R.layout.account_detail_sheet, parent, attachToParent)
    }
}
