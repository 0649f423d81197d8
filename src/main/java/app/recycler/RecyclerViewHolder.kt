package app.recycler

/** A list row's holder, under the name that the personal search's category list binds. */
typealias RecyclerViewHolder = androidx.recyclerview.widget.RecyclerView.ViewHolder
