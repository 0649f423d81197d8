package app.databinding

/** A key-management list row, under the name that the certificates' row holder imports. */
typealias RecyclerItemKmpBinding = databinding.RecyclerItemKmpBinding
