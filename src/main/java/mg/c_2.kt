package mg

import sheets.ResourceDetailSheet

/** The lazy values that the read-back screens make, merged: [kind] 13 the resource details sheet. */
class c_2(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        13 -> ResourceDetailSheet()
        else -> null
    }
}
