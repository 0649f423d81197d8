/*
 * Lists certificate signing requests in a RecyclerView: each submitted list is diffed against the
 * previous one through DIFF, every row is inflated from the shared key-management row layout, and
 * a tap passes that row's CSR to onClick, which clickCallback also exposes.
 */
package app.csr

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.certs.loadCertIcon
import com.calvodex.pam360.data.model.CSRListDetail
import databinding.RecyclerItemKmpBinding

/** The CSR rows: letter avatar, domain name and creation date; a tap opens the CSR through [onClick]. */
class CsrAdapter(private val onClick: (CSRListDetail) -> Unit) : ListAdapter<CSRListDetail, CsrAdapter.CsrViewHolder>(DIFF) {

    /** A row's tap, under the name that the click holder reads. */
    val clickCallback: (CSRListDetail) -> Unit get() = onClick


    class CsrViewHolder(val binding: RecyclerItemKmpBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CsrViewHolder(RecyclerItemKmpBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: CsrViewHolder, position: Int) {
        val csr = getItem(position)
        holder.binding.avatar.loadCertIcon(csr.csrId, csr.domainName)
        holder.binding.itemTitle.text = csr.domainName
        holder.binding.itemSubtitle.text = csr.createdDate
        /**
         * The lambda captures this bind's csr and each rebind replaces it, so a recycled row taps
         * through to the item it currently shows.
         */
        holder.itemView.setOnClickListener { onClick(csr) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<CSRListDetail>() {
            // Rows with the same csrId count as the same item; areContentsTheSame then uses the
            // model's equals to decide whether that row is rebound.
            override fun areItemsTheSame(oldItem: CSRListDetail, newItem: CSRListDetail) = oldItem.csrId == newItem.csrId
            override fun areContentsTheSame(oldItem: CSRListDetail, newItem: CSRListDetail) = oldItem == newItem
        }
    }
}
