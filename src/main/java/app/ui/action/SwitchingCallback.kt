package app.ui.action

import app.formvalidation.PersonalAccountsAddFragment
import app.ui.result.TotpSetup
import com.calvodex.pam360.util.TotpUtil.Algorithm

/** A scanned TOTP set-up (kind 9): the personal form keeps its parts and shows the TOTP as configured. */
class SwitchingCallback(private val fragment: PersonalAccountsAddFragment, private val kind: Int) : (TotpSetup) -> Unit {
    override fun invoke(setup: TotpSetup) {
        with(fragment.viewModel) {
            totpSecret = setup.secret
            totpAlgorithm = Algorithm.fromValue(setup.algorithm)
            totpDigits = setup.digits
            totpValidity = setup.period
            clearTotpSecret = false
            isTotpConfigured = true
            isTotpModified = true
        }
        fragment.updateTotpStatus()
    }
}
