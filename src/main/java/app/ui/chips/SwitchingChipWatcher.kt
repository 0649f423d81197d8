package app.ui.chips

import app.formvalidation.PersonalAccountsAddFragment
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import com.memobile.views.ChipsView

/** The form's tags field, merged: [kind] 25 keeps its chips as the field's value, comma-separated. */
class SwitchingChipWatcher(private val kind: Int, private val owner: Any, private val field: Any) : ChipsView.ChipWatcher {
    override fun onChipsChanged(chips: String) {
        when (kind) {
            25 -> (owner as PersonalAccountsAddFragment).viewModel.fieldValues[(field as TelnoVanDefaultField).name] = chips
        }
    }
}
