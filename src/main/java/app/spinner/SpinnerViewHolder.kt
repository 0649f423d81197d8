/*
 * Holds one spinner row's inflated binding together with its adapter; the public constructor
 * inflates the row with the parent's context without attaching it, leaving attachment to the
 * RecyclerView.
 */
package app.spinner

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SpinnerListItemBinding

class SpinnerViewHolder private constructor(
    val adapter: SpinnerAdapter,
    val binding: SpinnerListItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    constructor(adapter: SpinnerAdapter, parent: ViewGroup) : this(
        adapter,
        SpinnerListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    )
}
