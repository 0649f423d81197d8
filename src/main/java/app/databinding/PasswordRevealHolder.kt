package app.databinding

/** A personal account's TOTP row, under the name that its reveal reads. */
typealias PasswordRevealHolder = detailbinding.LayoutDetailItemBinding
