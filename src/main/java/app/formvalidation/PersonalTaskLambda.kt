/*
 * Runs the personal-account form's network calls for a PersonalViewModel, taking every input from
 * it. saveAccount posts LOADING to the view model's saveState and builds the JSON body from
 * buildRequestParams(true). It URL-encodes the stored passphrase, then adds or updates the account
 * and posts the outcome as a NetworkState. The two fetch functions return their raw results for
 * fetchCategoryFields to interpret.
 */
package app.formvalidation

import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import app.util2.encodeUrlComponent
import com.calvodex.pam360.util.NetworkState

internal class PersonalTaskLambda(private val viewModel: PersonalViewModel) {

    suspend fun saveAccount() {
        viewModel.saveState.postValue(NetworkState.LOADING)
        val params = viewModel.buildRequestParams(true)
        val jsonInput = viewModel.gsonUtil.toJson(params)
        val encodedPassphrase = viewModel.personalPreferences.personalPassphrase.encodeUrlComponent(viewModel.productVersionCompat.passphraseEncoding())

        // When editMode is false the account is added. When it is true the account is updated,
        // which reads the lateinit accountId that applyAccountDetails sets while loading fields.
        val result = if (!viewModel.editMode) {
            viewModel.personalService.addPersonalAccount(encodedPassphrase, viewModel.categoryId, jsonInput)
        } else {
            viewModel.personalService.updatePersonalAccount(encodedPassphrase, viewModel.categoryId, viewModel.accountId, jsonInput)
        }

        when (result) {
            is SuccessResult -> viewModel.saveState.postValue(NetworkState.SUCCESS)
            is ApiError -> {
                // The server's message and code are written onto the FAILED state before it is
                // posted, so observers read them from the state itself.
                val state = NetworkState.FAILED
                state.message = result.message
                state.code = result.code
                viewModel.saveState.postValue(state)
            }
            is NetworkFailure -> {
                val state = NetworkState.NETWORK_ERROR
                state.message = result.message
                state.code = result.code
                viewModel.saveState.postValue(state)
            }
            else -> Unit
        }
    }

    /**
     * The result is returned unmapped; fetchCategoryFields decides what each outcome means for
     * fieldsState.
     */
    suspend fun fetchFieldsRaw() = viewModel.personalService.getTelnoVanFields(
        viewModel.personalPreferences.personalPassphrase.encodeUrlComponent(viewModel.productVersionCompat.passphraseEncoding()),
        viewModel.categoryId
    )

    suspend fun fetchPolicies() = viewModel.passwordGeneratorService.getPasswordPolicies()
}
