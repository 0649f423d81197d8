/*
 * Reports an ApiError for a PersonalCategoriesViewModel when run as a suspend function over a
 * TaskScope. Kind 0 copies the error's code and message into NetworkState.FAILED and publishes
 * that through networkState. Any other kind shows the error message via showMessage with
 * appContext.
 */
package app.telnovan

import app.result.ApiError
import com.calvodex.pam360.util.NetworkState
import app.util2.CommonUtilsKt
import app.serialization.dispatch.TaskScope

class NetworkStateUpdater(
    @JvmField val viewModel: PersonalCategoriesViewModel,
    @JvmField val error: ApiError,
    @JvmField val kind: Int
) : suspend (TaskScope) -> Unit {

    override suspend fun invoke(scope: TaskScope) {
        when (kind) {
            0 -> {
                val networkState = viewModel.networkState
                val failed = NetworkState.FAILED
                failed.code = error.code
                failed.message = error.message
                networkState.value = failed
            }
            1 -> CommonUtilsKt.showMessage(viewModel.appContext, error.message)
            else -> CommonUtilsKt.showMessage(viewModel.appContext, error.message)
        }
    }
}
