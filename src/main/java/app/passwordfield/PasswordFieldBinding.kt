package app.passwordfield

/** A password field of the personal form, under the name that its listeners cast it to. */
typealias PasswordFieldBinding = com.calvodex.pam360.databinding.PasswordViewItemBinding
