/*
 * Downloads an account's or resource's file field for the preview and reports the outcome through
 * the view model's loadResult. A loading state is posted first, then exactly one result: an error,
 * a network failure, or success carrying what the file preview helper saved. The reply's content
 * type decides which kind of reply it is.
 */
package loader

import app.result.ApiError
import app.result.ApiLoading
import app.result.NetworkFailure
import app.result.SuccessResult
import com.calvodex.pam360.data.model.FileRequestBody
import com.google.gson.JsonParser
import filepreview.FilePreviewViewModel
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

/**
 * The file preview's download (kind 13): the file field of an account or resource, saved where
 * viewer apps can read it. A JSON reply in place of the file is the server's refusal.
 */
class FilePreviewLoader(private val viewModel: FilePreviewViewModel, private val kind: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            13 -> with(viewModel) {
                loadResult.postValue(ApiLoading())
                // A build number that is not an integer, such as "" or "12a", is sent as 0.
                val request = FileRequestBody(passwordId, accountId, resourceId, customFieldColumnName, serverPreferences.buildNumber.toIntOrNull() ?: 0)
                val result = try {
                    val response = fileService.downloadCertificate(gsonUtil.toRequestJson(request))
                    val body = response.body()
                    // A non-2xx status or a missing body becomes an error built from the HTTP
                    // status code and reason phrase.
                    if (!response.isSuccessful || body == null) {
                        ApiError(response.code(), response.message())
                    } else if (body.contentType()?.subtype == "json") {
                        // The refusal is read from operation.result. A missing statusCode falls
                        // back to the HTTP code, and a missing message becomes empty.
                        val status = JsonParser.parseString(body.string()).asJsonObject.getAsJsonObject("operation").getAsJsonObject("result")
                        ApiError(status.get("statusCode")?.asInt ?: response.code(), status.get("message")?.asString.orEmpty())
                    } else {
                        SuccessResult(filePreviewHelper.save(fileName, body.bytes()))
                    }
                } catch (e: IOException) {
                    // Only IOException, from the call or from reading the body, becomes
                    // NetworkFailure.
                    NetworkFailure(e.message.orEmpty(), e)
                }
                // postValue can be called off the main thread. If the loading value is still
                // pending, this result replaces it.
                loadResult.postValue(result)
            }
        }
    }
}
