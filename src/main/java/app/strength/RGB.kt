package app.strength

import com.calvodex.pam360.databinding.PasswordViewItemBinding

/** A password field's refresh, merged: [kind] 21 shows the field's description ([text]) under it. */
class RGB(private val kind: Int, private val text: String?, private val binding: PasswordViewItemBinding) : () -> Unit {
    override fun invoke() {
        when (kind) {
            21 -> binding.customPasswordLayout.helperText = text?.ifEmpty { null }
        }
    }
}
