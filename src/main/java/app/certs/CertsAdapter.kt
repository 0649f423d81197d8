/*
 * Shows certificate metadata in a RecyclerView list; ListAdapter diffs each submitted list against
 * DIFF on a background thread, and each bound row gets a ClickDispatcher that carries this adapter
 * and that row's certificate.
 */
package app.certs

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.ui.dispatch.ClickDispatcher
import com.calvodex.pam360.data.model.CertMeta

/** The certificate rows: letter avatar, common name and expiry; a tap hands the row to [clickCallback]. */
class CertsAdapter(val clickCallback: (CertMeta) -> Unit) : ListAdapter<CertMeta, KmpItemViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = KmpItemViewHolder(parent)

    override fun onBindViewHolder(holder: KmpItemViewHolder, position: Int) {
        val cert = getItem(position)
        holder.binding.avatar.loadCertIcon(cert.certId, cert.commonName)
        holder.binding.itemTitle.text = cert.commonName
        holder.binding.itemSubtitle.text = cert.expiryDate
        // A new listener is set on every bind, so a recycled row never reports the certificate it
        // showed before.
        holder.itemView.setOnClickListener(ClickDispatcher(ClickDispatcher.KIND_CERTS_ITEM, this, cert))
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<CertMeta>() {
            // Rows match by certId, so a changed certificate with the same id is rebound in place
            // rather than removed and added again.
            override fun areItemsTheSame(oldItem: CertMeta, newItem: CertMeta) = oldItem.certId == newItem.certId
            override fun areContentsTheSame(oldItem: CertMeta, newItem: CertMeta) = oldItem == newItem
        }
    }
}
