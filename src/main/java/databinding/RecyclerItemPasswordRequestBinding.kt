/*
 * Holds the views of one access request row and inflates that row's layout through the
 * data-binding utility. Each view is looked up by ID once, as the binding is built. The request's
 * text fields, a progress bar and three action buttons are plain fields that Java reads directly.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R

/** An access request row (layout recycler_item_password_request): who, what, why, its status and actions. */
class RecyclerItemPasswordRequestBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * These lookups run at construction, so the layout must carry every one of these IDs, or
     * building the binding fails on a null.
     */
    @JvmField val requesterName: TextView = root.findViewById(R.id.requesterName)
    @JvmField val accountName: TextView = root.findViewById(R.id.accountName)
    @JvmField val reason: TextView = root.findViewById(R.id.reason)
    @JvmField val status: TextView = root.findViewById(R.id.status)
    @JvmField val progress: ProgressBar = root.findViewById(R.id.progress)
    @JvmField val approveButton: Button = root.findViewById(R.id.approveButton)
    @JvmField val rejectButton: Button = root.findViewById(R.id.rejectButton)
    @JvmField val checkInButton: Button = root.findViewById(R.id.checkInButton)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RecyclerItemPasswordRequestBinding =
            DataBindingUtil.inflate(inflater, R.layout.recycler_item_password_request, parent, attachToParent)
    }
}
