/*
 * Shows SSH keys through ListAdapter, which diffs each submitted list against DIFF off the main
 * thread and updates only the rows that changed.
 */
package app.ui.lambda

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.certs.loadCertIcon
import app.ui.dispatch.ClickDispatcher
import com.calvodex.pam360.data.model.SSHKeyDetail
import databinding.RecyclerItemKmpBinding

/** The SSH key rows: letter avatar, name, type and length; a tap hands the row to [clickCallback]. */
class SshKeysAdapter(val clickCallback: (SSHKeyDetail) -> Unit) : ListAdapter<SSHKeyDetail, SshKeysAdapter.KeyViewHolder>(DIFF) {

    class KeyViewHolder(val binding: RecyclerItemKmpBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        KeyViewHolder(RecyclerItemKmpBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: KeyViewHolder, position: Int) {
        val key = getItem(position)
        /**
         * The avatar's number is the name's hash, so equal names get equal numbers.
         */
        holder.binding.avatar.loadCertIcon(key.keyName.hashCode().toLong(), key.keyName)
        holder.binding.itemTitle.text = key.keyName
        /**
         * Type and length are joined with a space; for example, RSA and 2048 give "RSA 2048".
         */
        holder.binding.itemSubtitle.text = "${key.keyType} ${key.keyLength}"
        /**
         * A new listener is set on every bind, so a tap on a recycled row carries the key now
         * shown, not the one it held before.
         */
        holder.itemView.setOnClickListener(ClickDispatcher(ClickDispatcher.KIND_SSH_ITEM, this, key))
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<SSHKeyDetail>() {
            // Rows are matched by name, so two keys with the same name count as one row when lists
            // are diffed. A matched row is rebound only when equals reports a change.
            override fun areItemsTheSame(oldItem: SSHKeyDetail, newItem: SSHKeyDetail) = oldItem.keyName == newItem.keyName
            override fun areContentsTheSame(oldItem: SSHKeyDetail, newItem: SSHKeyDetail) = oldItem == newItem
        }
    }
}
