package app.telnovan

import app.result.NetworkFailure
import app.util2.showShortToast
import com.calvodex.pam360.util.NetworkState
import kotlinx.coroutines.CoroutineScope

/**
 * Reports a [NetworkFailure]: mode 0 publishes it as the network error state,
 * any other mode shows its message as a short toast.
 */
class ErrorStateLambda(
    private val viewModel: PersonalAccountsViewModel,
    private val error: NetworkFailure,
    private val mode: Int
) : suspend (CoroutineScope) -> Unit {

    /**
     * Mode 0 reports the failure as the screen's network error state. Every other mode leaves that
     * state unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> {
                // The failure's code and message are copied onto the error state before it is
                // handed on.
                val state = NetworkState.NETWORK_ERROR
                state.code = error.code
                state.message = error.message
                viewModel.networkState.value = state
            }
            else -> {
                viewModel.context.showShortToast(error.message)
            }
        }
    }
}
