package app.tasks

import app.formvalidation.PersonalViewModel
import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult
import com.calvodex.pam360.util.NetworkState
import com.google.gson.JsonObject

/**
 * Checks the password of one field of the personal form against the chosen policy (
 * `POST v1/passwords/validate`); the form reads the outcome as the field's name with its state.
 */
class AppBackgroundCoroutine(
    private val viewModel: PersonalViewModel,
    private val fieldName: String,
    private val password: String,
    private val policy: String
) {
    suspend fun generate() {
        viewModel.generatedPassword.postValue(fieldName to NetworkState.LOADING)
        val body = JsonObject().apply {
            addProperty("PASSWORD", password)
            addProperty("POLICYNAME", policy)
        }
        val state = when (val result = viewModel.passwordGeneratorService.validatePassword(body.toString())) {
            is SuccessResult -> NetworkState.SUCCESS
            is ApiError -> NetworkState.FAILED.apply { message = result.message; code = result.code }
            is NetworkFailure -> NetworkState.NETWORK_ERROR.apply { message = result.message }
            else -> return
        }
        viewModel.generatedPassword.postValue(fieldName to state)
    }
}
