package yh

/** A password field of the personal form, under the short name that its generated-password observer reads. */
typealias FieldViewHolder = com.calvodex.pam360.databinding.PasswordViewItemBinding
