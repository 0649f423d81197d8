package androidx.lifecycle

import com.calvodex.pam360.data.model.TelnoVanCustomField
import app.formvalidation.PersonalAccountsAddFragment

// Several lambda bodies merged into one class; c selects the body that runs: 8, the personal
// form's custom field text (its library cases, LiveData and Compose internals, are removed).
class g1_2(
    @JvmField val v: Any?,
    @JvmField val w: Any?,
    @JvmField val x: Any?,
    @JvmField val c: Int
) : (Any?) -> Any? {

    constructor(
        fragment: PersonalAccountsAddFragment,
        fields: List<*>,
        index: Int,
        field: TelnoVanCustomField
    ) : this(fragment, fields, field, 8)

    override fun invoke(p1: Any?): Any? {
        return when (c) {
            else -> {
                val fragment = v as PersonalAccountsAddFragment
                val groupCustomFields = w as List<*>
                val it = x as TelnoVanCustomField
                val s = p1 as String

                val viewModel = fragment.viewModel
                val fieldSize = groupCustomFields.size
                // A later input for the same field name overwrites the earlier one.
                fragment.viewModel.fieldValues.put(it.name, s)
                Unit
            }
        }
    }
}
