package b9

import app.ui.lambda.SshKeysFragment
import app.certs.CertsFragment
import app.csr.CsrFragment

/**
 * What the key-management lists run once a new list is shown, merged: [kind] 14 the certificates'
 * error state hidden, 22 the CSRs' empty state hidden, 28 the SSH keys' empty state hidden.
 */
class f_2(private val kind: Int, private val fragment: Any, private val viewModel: Any) : Runnable {
    override fun run() {
        when (kind) {
            14 -> (fragment as CertsFragment).showErrorState(0, null, false)
            22 -> (fragment as CsrFragment).showEmptyState(0, null, false)
            28 -> (fragment as SshKeysFragment).showEmptyState(0, null, false)
        }
    }
}
