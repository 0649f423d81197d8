/*
 * Turns each raw Retrofit response into a Result2 and hands it to the wrapped callback as a
 * successful Response, so callers branch on SuccessResult or ApiError rather than on HTTP status.
 * For a 2xx reply it reads the PAMResponse body, refreshes stored session values after
 * authentication operations, and maps status, details and the PamCall flags to a result. Some
 * failures first open ExceptionActivity. For other HTTP codes it parses the error body with the
 * call's Gson to recover a code and message. Several branches call back early and return.
 */
package app.network

import android.content.Intent
import app.result.ApiError
import app.result.Result2
import app.result.SuccessResult
import app.util2.getLocalizedResources
import app.util2.unescapeUnicode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.PAMResponse
import com.calvodex.pam360.data.model.AccountPassword
import com.calvodex.pam360.data.model.GeneratedPassword
import com.calvodex.pam360.data.model.IgnoreDetails
import com.calvodex.pam360.ui.exception.ExceptionActivity

class PamResponseCallback(val pamCall: PamCall, val callback: Callback<Any>) :
    BaseCallback(pamCall, callback) {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        val launcher = response.raw()
        val context = pamCall.context
        val networkUtil = pamCall.networkUtil
        // A cancelled call gets no callback at all, neither result nor error.
        if (call.isCanceled) return
        val passwordTag = call.request().tag(String::class.java) as String?
        val pamApiResult: Result2<Any> = if (launcher.isSuccessful) {
            val pamResponse = response.body() as PAMResponse<*>?
            if (pamResponse == null) {
                callback.onResponse(
                    pamCall,
                    Response.success(
                        ApiError(
                            -1,
                            context.getString(R.string.untraced_error_message)
                        )
                    )
                )
                return
            }
            // Authentication responses carry the session identifiers in their headers
            val hookedApis = listOf("AUTH", "Authentication")
            // Only AUTH and Authentication replies update the stored session values. Each is
            // written only when present, so an earlier value survives replies that omit it.
            if (pamResponse.operation!!.name in hookedApis) {
                val elementView = launcher.headers
                elementView["SESSIONID"]?.let { networkUtil.loginPreferences.loginSessionID = it }
                val jSessionId = elementView["JSESSIONIOTP"]
                if (jSessionId != null) networkUtil.cachedBuildNumber = jSessionId
            }
            // operation and result are asserted non-null from here on, so a body without them
            // throws instead of producing an ApiError.
            if (pamResponse.operation!!.result!!.status) {
                // With a true status and no details, the flags are checked in order: ignoreDetails
                // wins over emptyListResult, and with neither set the call yields ApiError 1002
                // carrying the server message.
                if (pamResponse.operation!!.details == null) {
                    when {
                        pamCall.ignoreDetails -> SuccessResult(
                            IgnoreDetails(),
                            message = pamResponse.operation!!.result!!.message
                        )

                        // totalResults still carries the server's totalRows, even though the list
                        // itself is empty.
                        pamCall.emptyListResult -> SuccessResult(
                            emptyList<Any>(),
                            message = pamResponse.operation!!.result!!.message,
                            totalResults = pamResponse.operation!!.totalRows
                        )

                        else -> ApiError(
                            1002,
                            message = pamResponse.operation!!.result!!.message
                        )
                    }
                } else {
                    // For GET_PASSWORD the details are cast to AccountPassword; a password equal
                    // to "REASON REQUIRED" is reported as ApiError 600 with the server message,
                    // not as a password.
                    if (pamResponse.operation!!.name == "GET_PASSWORD" && (pamResponse.operation!!.details as AccountPassword).password == "REASON REQUIRED") {
                        callback.onResponse(
                            pamCall,
                            Response.success(
                                ApiError(
                                    600,
                                    pamResponse.operation!!.result!!.message
                                )
                            )
                        )
                        return
                    } else {
                        val details = pamResponse.operation!!.details!!
                        // When the String tag contains passwordGenerator, the details must be a
                        // GeneratedPassword and receive the tag as viewTag; for example, tag
                        // "passwordGenerator" sets viewTag, while a null or empty tag skips the
                        // cast.
                        if (!passwordTag.isNullOrEmpty() && passwordTag.contains("passwordGenerator")) (details as GeneratedPassword).viewTag =
                            passwordTag
                        // Positional arguments: the details, then totalRows, then the server
                        // message.
                        SuccessResult(
                            details,
                            pamResponse.operation!!.totalRows,
                            pamResponse.operation!!.result!!.message
                        )
                    }
                }
            } else {
                // False only for an Authentication reply, with mobile access not allowed, whose
                // message matches the mobile-access or login-disabled string or whose status code
                // is 40019 or 40020; that case skips straight to the exception screen. These
                // strings come from the server's base language and are unescaped before comparing.
                if (pamResponse.operation!!.name != "Authentication" || pamCall.mobileAccessAllowed || (pamResponse.operation!!.result!!
                        .message != context.getLocalizedResources(
                        networkUtil.serverPreferences.serverBaseLanguage
                    ).getString(R.string.user_not_allowed_mobile_access_error_string)
                        .unescapeUnicode() && pamResponse.operation!!.result!!.statusCode != 40019 &&
                    pamResponse.operation!!.result!!.message != context.getLocalizedResources(
                        networkUtil.serverPreferences.serverBaseLanguage
                    ).getString(R.string.user_login_disabled_error_string)
                        .unescapeUnicode() && pamResponse.operation!!.result!!.statusCode != 40020)
                ) {
                    // A session-terminated message, status 40018 or the
                    // personal-management-disabled message also falls through to the exception
                    // screen; these two messages are compared with device-locale strings, not
                    // server-language ones.
                    if ((pamResponse.operation!!.result!!.message != context.getString(R.string.user_session_terminated_error_string)
                                && pamResponse.operation!!.result!!.statusCode != 40018
                                && pamResponse.operation!!.result!!.message != context.getString(
                            R.string.personal_management_disabled
                        ))
                    ) {
                        // A failed GET_PASSWORD or GET_OTPFORREMOTESESSION whose message equals
                        // the localized reason-required string returns ApiError 600, the same code
                        // as the details-based check above.
                        if ((pamResponse.operation!!.name == "GET_PASSWORD" || pamResponse.operation!!.name == "GET_OTPFORREMOTESESSION")
                            && pamResponse.operation!!.result!!.message == context.getLocalizedResources(
                                networkUtil.serverPreferences.serverBaseLanguage
                            ).getString(R.string.reason_required_for_password).unescapeUnicode()
                        ) {
                            callback.onResponse(
                                pamCall,
                                Response.success(
                                    ApiError(
                                        600,
                                        pamResponse.operation!!.result!!.message
                                    )
                                )
                            )
                            return
                        }
                        // A message equal to the msp_not_supported string maps to 1001; every
                        // other ordinary failure maps to -1.
                        val errorCode =
                            if (pamResponse.operation!!.result!!.message == context.getString(R.string.msp_not_supported_error_string)) 1001 else -1
                        callback.onResponse(
                            pamCall,
                            Response.success(
                                ApiError(
                                    errorCode,
                                    pamResponse.operation!!.result!!.message
                                )
                            )
                        )
                        return
                    }
                }
                // Session-level failures are routed to the exception screen
                val errorMessage: String = pamResponse.operation!!.result!!.message
                // Uses networkUtil.context, not pamCall.context. NEW_TASK lets startActivity run
                // from a context that is not an activity, and CLEAR_TASK removes the existing
                // task's activities so the exception screen stands alone.
                val intent = Intent(networkUtil.context, ExceptionActivity::class.java)
                intent.putExtra("can_go_back", false)
                intent.putExtra("exception_message", errorMessage)
                intent.putExtra("exception_code", 10043)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                networkUtil.context.startActivity(intent)
                // After the screen is launched, the callback still receives an ApiError with the
                // raw HTTP code (for example 200) and the server message.
                ApiError(
                    launcher.code,
                    pamResponse.operation!!.result!!.message
                )
            }
        } else {
            // These defaults stand unless the error body parses into a PAMResponse that has a
            // status code.
            var errorMessage = context.getString(R.string.untraced_error_message)
            var errorCode = -1
            val gson = pamCall.gsonUtil.getGson()
            val errorBody = response.errorBody()
            // string() reads the error body stream; any read or parse exception gives null, which
            // keeps the defaults.
            val pamResponse = try {
                gson.fromJson(
                    errorBody?.string(),
                    PAMResponse::class.java
                ) as PAMResponse<*>?
            } catch (e: Exception) {
                null
            }
            // The message is taken only when a status code exists: statusCode 500 with message "x"
            // gives ApiError(500, "x"), and a null message becomes the text "null" through
            // toString.
            pamResponse?.operation?.result?.statusCode?.let { errorCode = it
                errorMessage = pamResponse?.operation?.result?.message.toString()}
            ApiError(
                errorCode,
                errorMessage
            )
        }
        // Every path that reaches here wraps its result in Response.success, so this method never
        // reports through the caller's onFailure.
        callback.onResponse(
            pamCall,
            Response.success(pamApiResult)
        )
    }
}
