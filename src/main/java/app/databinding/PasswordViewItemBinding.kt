package app.databinding

/** A password field of the personal form, under the name that its policy listeners import. */
typealias PasswordViewItemBinding = com.calvodex.pam360.databinding.PasswordViewItemBinding
