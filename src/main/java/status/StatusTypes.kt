package status

import app.listeners.AccountDetailsViewModel
import app.listeners.refreshAccountDetailsJob
import kotlinx.coroutines.CoroutineScope

/** The account whose password status changes, under the names that its refresh reads. */
typealias NetworkStatusHolder = AccountDetailsViewModel
typealias StatusViewModel = AccountDetailsViewModel

/** Loads the account's details again once its password status has changed. */
class StatusRefreshTask(private val viewModel: AccountDetailsViewModel, private val label: Any?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.refreshAccountDetailsJob()
}
