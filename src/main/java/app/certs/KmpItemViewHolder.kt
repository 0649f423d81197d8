/*
 * RecyclerView holder around an inflated RecyclerItemKmpBinding; callers can build it only from a
 * parent ViewGroup.
 */
package app.certs

import android.view.LayoutInflater
import android.view.ViewGroup
import app.databinding.RecyclerItemKmpBinding
import app.recycler.RecyclerViewHolder

class KmpItemViewHolder private constructor(val binding: RecyclerItemKmpBinding) :
    RecyclerViewHolder(binding.root) {

    companion object {
        private fun inflateBinding(parent: ViewGroup): RecyclerItemKmpBinding {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because RecyclerView attaches item views itself.
            return RecyclerItemKmpBinding.inflate(inflater, parent, false)
        }
    }

    constructor(parent: ViewGroup) : this(inflateBinding(parent))
}
