/*
 * The add-account fragment uses this as both a refresh listener and a result callback. A refresh
 * reloads the view model's fields. A result passes its key, as a field name, to processResult
 * along with two switching callbacks.
 */
package app.formvalidation

import app.ui.action.SwitchingCallback
import app.ui.callback.ResultCallback
import app.ui.error.SwitchingErrorCallback
import app.ui.refresh.RefreshListener
import app.ui.result.processResult

class PersonalAccountCallbacks(
    val fragment: PersonalAccountsAddFragment
) : RefreshListener, ResultCallback {

    override fun onResult(key: Any?) {
        // A key that is null or not a String makes this cast throw.
        val fieldName = key as String
        val context = fragment.requireContext()
        val cb = SwitchingCallback(fragment, 9)
        val err = SwitchingErrorCallback(fragment, 2)
        processResult(context, fieldName, cb, err)
    }

    override fun onRefresh() {
        fragment.viewModel.refreshFields()
    }

}
