package databinding

/** A details row, under the name that the resource details sheet imports. */
typealias DetailItemBinding = ua.DetailItemBinding
