package util

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

/** The list's rows followed by its footer row (load state and count prompt). */
fun RecyclerView.Adapter<*>.withFooter(footer: RecyclerView.Adapter<*>): ConcatAdapter = ConcatAdapter(this, footer)
