/*
 * Lists the server's sign-in domains, which are replaced as a whole by submitList. Each bound row
 * shows the formatted domain, is marked selected when its name matches, and passes the domain to
 * the callback when tapped.
 */
package app.domain.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.data.model.ServerDetailsResponse
import domain.DomainFormatter

/** The server's sign-in domains; the one named [selectedDomainName] is shown selected, a tap reports one to [callback]. */
class DomainAdapter(
    private val callback: DomainCallback,
    private val selectedDomainName: String?
) : RecyclerView.Adapter<DomainViewHolder>() {

    private var domains: List<ServerDetailsResponse.Domain> = emptyList()

    /**
     * The new list replaces the old one, and every row is redrawn; an empty list shows no rows.
     */
    fun submitList(list: List<ServerDetailsResponse.Domain>) {
        domains = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DomainViewHolder(parent)

    override fun getItemCount() = domains.size

    override fun onBindViewHolder(holder: DomainViewHolder, position: Int) {
        val domain = domains[position]
        holder.binding.domainName.text = DomainFormatter.format(domain, holder.itemView.context)
        // When no domain's name equals selectedDomainName, no row is marked.
        holder.binding.root.isSelected = domain.name == selectedDomainName
        holder.binding.root.setOnClickListener { callback(domain) }
    }
}
