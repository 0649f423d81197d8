/*
 * Maps a WebViewClient error code to the error page's title and message resources by searching
 * each constant's set of codes.
 */
package app.web

import android.webkit.WebViewClient
import com.calvodex.pam360.R

/** The error page's title and message by the web view's error code. */
enum class WebErrorType(val titleRes: Int, val messageRes: Int, private val codes: Set<Int>) {
    /**
     * A code belongs in one set only, because errorFor returns the first constant in declaration
     * order whose set holds it.
     */
    NO_CONNECTION(R.string.web_error_no_connection_title, R.string.web_error_no_connection_message,
        setOf(WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_CONNECT)),
    TIMEOUT(R.string.web_error_timeout_title, R.string.web_error_timeout_message, setOf(WebViewClient.ERROR_TIMEOUT)),
    SECURITY(R.string.web_error_security_title, R.string.web_error_security_message, setOf(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE)),
    NOT_FOUND(R.string.web_error_not_found_title, R.string.web_error_not_found_message,
        setOf(WebViewClient.ERROR_FILE_NOT_FOUND, WebViewClient.ERROR_BAD_URL, WebViewClient.ERROR_UNSUPPORTED_SCHEME)),
    /**
     * Its set is empty, so errorFor reaches it only through its fallback, as for
     * ERROR_AUTHENTICATION.
     */
    UNKNOWN(R.string.web_error_unknown_title, R.string.web_error_unknown_message, emptySet());

    companion object {
        fun errorFor(errorCode: Int): WebErrorType = values().firstOrNull { errorCode in it.codes } ?: UNKNOWN
    }
}
