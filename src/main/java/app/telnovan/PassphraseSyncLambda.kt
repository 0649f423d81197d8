/*
 * Sets or clears the favourite flag on one personal field through the API, then mirrors the change
 * in the view model. Mode 0 calls setFavourite and any other mode calls removeFavourite. Both
 * calls pass the personal passphrase, URL-encoded as the navigation policy decides, along with the
 * field name and value. On success the local field is updated to true or false. An ApiError goes
 * to NetworkStateUpdater and a NetworkFailure to ErrorStateLambda, both run on Dispatchers.Main,
 * with tag 1 for setting and 2 for clearing.
 */
package app.telnovan

import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import app.util2.encodeUrlComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Marks (mode 0) or unmarks (other modes) a personal field as favourite;
 * failures are reported on the main thread.
 */
class PassphraseSyncLambda(
    private val viewModel: PersonalAccountsViewModel,
    private val fieldName: String,
    private val fieldValue: String,
    private val mode: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> {
                // The passphrase and the encoding choice are read again on every call, so a
                // changed preference or policy applies to the next request.
                val result = viewModel.personalApi.setFavourite(
                    viewModel.preferences.personalPassphrase.encodeUrlComponent(
                        viewModel.navigationPolicy.shouldEncodeUrl()
                    ),
                    fieldName,
                    fieldValue
                )
                // Any result that is none of these three types is ignored, and local state stays
                // as it was.
                when (result) {
                    is SuccessResult<*> -> viewModel.updateFieldFavourite(fieldValue, true, fieldName)
                    is ApiError -> withContext(
                        Dispatchers.Main,
                        NetworkStateUpdater(viewModel, result, 1)
                    )
                    is NetworkFailure -> withContext(
                        Dispatchers.Main,
                        ErrorStateLambda(viewModel, result, 1)
                    )
                    else -> Unit
                }
            }
            else -> {
                // Tag 2 still counts as a nonzero mode for ErrorStateLambda, so a network failure
                // shows a toast here and the network state is left unchanged.
                val result = viewModel.personalApi.removeFavourite(
                    viewModel.preferences.personalPassphrase.encodeUrlComponent(
                        viewModel.navigationPolicy.shouldEncodeUrl()
                    ),
                    fieldName,
                    fieldValue
                )
                when (result) {
                    is SuccessResult<*> -> viewModel.updateFieldFavourite(fieldValue, false, fieldName)
                    is ApiError -> withContext(
                        Dispatchers.Main,
                        NetworkStateUpdater(viewModel, result, 2)
                    )
                    is NetworkFailure -> withContext(
                        Dispatchers.Main,
                        ErrorStateLambda(viewModel, result, 2)
                    )
                    else -> Unit
                }
            }
        }
    }
}
