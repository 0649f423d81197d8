/*
 * Runs as a no-argument function: each call starts one save of the personal form's account in the
 * view model's scope.
 */
package app.tasks2

import androidx.lifecycle.viewModelScope
import app.formvalidation.PersonalAccountsAddFragment
import app.formvalidation.PersonalTaskLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Saves the personal form's account, once its saving overlay shows. */
class TaskRunner(private val fragment: PersonalAccountsAddFragment) : () -> Unit {
    override fun invoke() {
        val viewModel = fragment.viewModel
        // The IO dispatcher keeps the save off the main thread, and viewModelScope cancels it if
        // the view model is cleared first.
        viewModel.viewModelScope.launch(Dispatchers.IO) { PersonalTaskLambda(viewModel).saveAccount() }
    }
}
