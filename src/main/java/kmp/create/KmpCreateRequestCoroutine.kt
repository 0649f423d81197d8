/*
 * Sends a create request to the PKI service and reports its progress through the view model's
 * createState. Selector 0 creates a certificate and any other value creates a CSR. It posts
 * LOADING, serializes the body to JSON with the view model's Gson helper and awaits the service
 * call. It then posts SUCCESS, FAILED with the API message and code, or NETWORK_ERROR with the
 * failure message. Any other result type posts nothing, so the state stays at LOADING.
 */
package kmp.create

import com.calvodex.pam360.data.model.CSRCreationResponse
import com.calvodex.pam360.data.model.KmpCreateRequestBody
import com.calvodex.pam360.util.NetworkState
import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult

internal suspend fun KmpCreateRequestCoroutine(selector: Int, viewModel: KmpCreateViewModel,
    requestBody: KmpCreateRequestBody,
) {
    when (selector) {
        0 -> {
            // postValue delivers on the main thread; if the result is posted before that happens,
            // the two posts merge and observers see only the result.
            viewModel.createState.postValue(NetworkState.LOADING)
            val requestBodyJson = viewModel.gsonUtil.toJson(requestBody)
            val response = viewModel.kmpService.createCertificate(requestBodyJson)
            when (response) {
                is SuccessResult -> viewModel.createState.postValue(NetworkState.SUCCESS)
                is ApiError -> viewModel.createState.postValue(NetworkState.FAILED.apply {
                    // The message and code are written onto the FAILED value itself, which is
                    // where observers read them from.
                    message = response.message
                    code = response.code
                })
                is NetworkFailure -> viewModel.createState.postValue(NetworkState.NETWORK_ERROR.apply {
                    // A null failure message becomes an empty string.
                    message = response.message ?: ""
                })
                else -> Unit
            }
        }
        else -> {
            viewModel.createState.postValue(NetworkState.LOADING)
            val requestBodyJson = viewModel.gsonUtil.toJson(requestBody)
            val response = viewModel.kmpService.createCsr(requestBodyJson)
            when (response) {
                is SuccessResult -> viewModel.createState.postValue(NetworkState.SUCCESS)
                is ApiError -> viewModel.createState.postValue(NetworkState.FAILED.apply {
                    message = response.message
                    code = response.code
                })
                is NetworkFailure -> viewModel.createState.postValue(NetworkState.NETWORK_ERROR.apply {
                    message = response.message ?: ""
                })
                else -> Unit
            }
        }
    }
}
