package webclient

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import app.login.ui.DialogAction
import app.login.ui.DuoAuthFragment
import app.login.ui.SamlLoginFragment
import login.SslHandlerAction
import app.util2.showShortToast
import app.web.WebFragment

import app.dialog.AlertDialogHelper
import com.google.android.material.appbar.MaterialToolbar
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.remoteSession.RemoteSessionActivity
import formatting.FingerprintByteFormatter

// One client shared by several screens: kind selects which owner it serves
// (0 remote session, 1 web page, 2 Duo login, 3 SAML login).
class MultiScreenWebViewClient(val owner: Any, val kind: Int) : WebViewClient() {
    /**
     * For kind 1 the base handler runs first; the fragment's pendingReload flag is then cleared,
     * so a page that begins loading no longer counts as waiting for a reload after an earlier
     * error. Kinds 2 and 3 skip the base call and only update their own views. Kind 0 and any
     * other value fall through to the base handler alone.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        when (kind) {
            1 -> {
                super.onPageStarted(view, url, favicon)
                val outer: WebFragment = owner as WebFragment
                // onReceivedError sets this flag for failed main-frame loads of kind 1, and it is
                // cleared here when the next load starts. The toolbar menu is invalidated right
                // after the change so it is rebuilt with the new state.
                outer.pendingReload = false
                (outer.binding.toolbar as MaterialToolbar).invalidateMenu()
                (outer.binding.toolbar as MaterialToolbar).title = url
                outer.binding.webViewProgressBar.visibility = android.view.View.VISIBLE
            }

            2 -> {
                val outer: DuoAuthFragment = owner as DuoAuthFragment
                // The Duo screen shows the current URL in its text view while the progress bar is
                // visible.
                outer.binding.duoUrlText.text = url
                outer.binding.duoProgressBar.visibility = android.view.View.VISIBLE
            }

            3 -> {
                val outer: SamlLoginFragment = owner as SamlLoginFragment
                outer.binding.samlUrlText.text = url
                outer.binding.samlProgressBar.visibility = android.view.View.VISIBLE
                // extractSessionCookies runs both at page start and at page finish for kind 3, so
                // cookies are read at each stage of every load. The URL passed in may be null.
                outer.extractSessionCookies(url)
            }

            else -> {
                super.onPageStarted(view, url, favicon)
            }
        }
    }

    /**
     * This mirrors onPageStarted. Each screen hides the progress bar it showed there, and only
     * kind 1 refreshes its toolbar menu again.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        when (kind) {
            1 -> {
                super.onPageFinished(view, url)
                val outer: WebFragment = owner as WebFragment
                outer.binding.webViewProgressBar.visibility = android.view.View.GONE
                (outer.binding.toolbar as MaterialToolbar).invalidateMenu()
            }

            2 -> {
                val outer: DuoAuthFragment = owner as DuoAuthFragment
                outer.binding.duoProgressBar.visibility = android.view.View.GONE
            }

            3 -> {
                val outer: SamlLoginFragment = owner as SamlLoginFragment
                outer.binding.samlProgressBar.visibility = android.view.View.GONE
                // This is the second cookie extraction for the same load. It runs after the page
                // finishes, so anything set while the page loaded is also seen.
                outer.extractSessionCookies(url)
            }

            else -> {
                super.onPageFinished(view, url)
            }
        }
    }

    /**
     * Each kind reacts only to main-frame failures. A failed subresource such as an image changes
     * no UI and is at most recorded. Kinds 0 and 1 also call the base handler, while kinds 2 and 3
     * do not.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        when (kind) {
            0 -> {
                val outer: RemoteSessionActivity = owner as RemoteSessionActivity
                super.onReceivedError(view, request, error)
                if (error != null) {
                    // The recorded message joins the error code and description with a space. For
                    // example, code -6 with the description "timeout" is recorded as "-6 timeout".
                    com.zoho.apptics.crash.AppticsNonFatals.recordNonFatal(
                        Exception(error.errorCode.toString() + " " + error.description.toString())
                    )
                    if (request != null && request.isForMainFrame) {
                        val errorDescription: String =
                            error.description?.toString() ?: outer.getString(R.string.remote_session_activity_generic_error_message)
                        outer.showShortToast(errorDescription)
                    }
                }
            }

            1 -> {
                val outer: WebFragment = owner as WebFragment
                if (request != null && request.isForMainFrame) {
                    // This marks the page as needing a reload. The flag stays set until
                    // onPageStarted clears it on the next load.
                    outer.pendingReload = true
                    (outer.binding.toolbar as MaterialToolbar).invalidateMenu()
                    outer.showErrorState(true, error)
                }
                // Kind 1 calls the base handler after updating its UI, while kind 0 calls it
                // before.
                super.onReceivedError(view, request, error)
            }

            2 -> {
                if (request != null && request.isForMainFrame) {
                    val outer: DuoAuthFragment = owner as DuoAuthFragment
                    // A new cancel action is set before the error state is shown, so it is already
                    // in place when the error UI appears.
                    outer.cancelAction = DialogAction(outer, 2)
                    val maybeError: CharSequence? = error?.description
                    // A null description becomes an empty string, so the format argument is never
                    // null. A missing description therefore leaves the placeholder in the prompt
                    // empty.
                    val description: CharSequence = maybeError ?: ""
                    outer.setErrorState(outer.getString(R.string.common_webview_error_prompt, description), true)
                }
            }

            else -> {
                // This branch handles kind 3 and any kind value not listed above. It records every
                // error, but it casts the owner to SamlLoginFragment only when the failure is for
                // the main frame.
                if (error != null) {
                    com.zoho.apptics.crash.AppticsNonFatals.recordNonFatal(
                        Exception(error.errorCode.toString() + " " + error.description.toString())
                    )
                }
                if (request != null && request.isForMainFrame) {
                    val outer: SamlLoginFragment = owner as SamlLoginFragment
                    val maybeError: CharSequence? = error?.description
                    val description: CharSequence = maybeError ?: ""
                    outer.setErrorState(
                        outer.getString(R.string.common_webview_error_prompt, description),
                        true
                    )
                }
            }
        }
    }

    /**
     * Returning true stops the WebView from loading the URL itself. For kind 1 the choice is made
     * by scheme. A null URL goes to the base handler. Any "intent" scheme, in any letter case, is
     * dropped. Exactly "http" or "https" goes to the base handler. Any other scheme, such as
     * mailto, is offered to an external app.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        when (kind) {
            1 -> {
                val outer: WebFragment = owner as WebFragment
                val uri = request?.url
                var shouldOverride: Boolean = false
                if (uri != null) {
                    val scheme: String? = uri.scheme
                    if (scheme == null || !scheme.equals("intent", ignoreCase = true)) {
                        if (uri != null) {
                            val scheme2: String? = uri.scheme
                            // Regex.matches must match the whole scheme and is case-sensitive. So
                            // "http" and "https" stay in the WebView, while an upper-case "HTTPS"
                            // takes the external-app path.
                            if (scheme2 != null && !Regex("https|http").matches(scheme2)) {
                                // Non-web schemes are handed to another app
                                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW)
                                // The view intent is started in a new task, separate from this
                                // fragment's activity.
                                intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.data = Uri.parse(uri.toString())
                                try {
                                    outer.requireContext().startActivity(intent)
                                    // The external app has taken the link, so the WebView is told
                                    // not to load the non-web URL.
                                    shouldOverride = true
                                } catch (e: android.content.ActivityNotFoundException) {
                                    // No app can open the scheme, so an alert naming the scheme is
                                    // shown. The result is still true, so the WebView never tries
                                    // to load the URL itself.
                                    val msg: String = outer.getString(R.string.web_fragment_no_application_found_prompt, uri.scheme)
                                    AlertDialogHelper.showAlertDialog(
                                        outer.requireContext(),
                                        msg,
                                        null,
                                        false,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null
                                    )
                                    shouldOverride = true
                                }
                            } else {
                                shouldOverride = super.shouldOverrideUrlLoading(view, request)
                            }
                        } else {
                            shouldOverride = super.shouldOverrideUrlLoading(view, request)
                        }
                    } else {
                        // An "intent" scheme URL is consumed here. Nothing is launched and nothing
                        // is loaded.
                        shouldOverride = true
                    }
                } else {
                    shouldOverride = super.shouldOverrideUrlLoading(view, request)
                }
                return shouldOverride
            }

            2 -> {
                val outer: DuoAuthFragment = owner as DuoAuthFragment
                // While navigation is blocked, every URL is refused before any checks run.
                if (outer.isNavigationBlocked) {
                    return true
                }
                val uri = request?.url
                val duoCode: String? = uri?.getQueryParameter("duo_code")
                // Only https URLs that carry a non-empty duo_code query parameter are intercepted.
                // A callback over plain http, or one without the parameter, loads normally.
                if (duoCode.isNullOrEmpty() || uri?.scheme != "https") {
                    return false
                }
                // If a session check is already running, the URL loads normally and no second
                // check is started for the same callback.
                if (outer.viewModel.sessionJob.isActive) {
                    return false
                }
                // The countdown timer is cancelled and cleared before the session check begins, so
                // it cannot fire during login.
                outer.countDownTimer?.cancel()
                outer.countDownTimer = null
                // The code is stored on the view model before startSessionCheck is called, so it
                // is in place when the check starts.
                outer.viewModel.pendingUserName = duoCode
                outer.viewModel.startSessionCheck()
                outer.showProgress(outer.getString(R.string.common_login_progress_message))
                // Returning true keeps the WebView from loading the callback URL while login
                // continues.
                return true
            }

            else -> {
                // Kinds 0 and 3 never intercept navigation.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    /**
     * Kinds 0, 2 and 3 each compute a SHA-256 fingerprint of the failing certificate. The load
     * proceeds silently only when the user has already trusted a self-signed server and the
     * fingerprint equals the stored one. Otherwise each kind decides through its own dialog or
     * stored choice. Other kinds use the base handler.
     */
    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
    ) {
        when (kind) {
            0 -> {
                val outer: RemoteSessionActivity = owner as RemoteSessionActivity
                if (error != null) {
                    // Kinds 0 and 3 record the SSL error as a non-fatal before deciding, while
                    // kind 2 does not.
                    com.zoho.apptics.crash.AppticsNonFatals.recordNonFatal(
                        Exception(error.primaryError.toString() + " " + error.toString())
                    )
                }
                var certFingerPrint: String? = null
                if (error != null) {
                    try {
                        // saveState puts the certificate in a Bundle, and its encoded bytes are
                        // read back under the "x509-certificate" key. If that key is missing, the
                        // fingerprint stays null.
                        val certBundle: android.os.Bundle? = android.net.http.SslCertificate.saveState(error.certificate)
                        val certBytes: ByteArray? = certBundle?.getByteArray("x509-certificate")
                        if (certBytes != null) {
                            val certFactory: java.security.cert.CertificateFactory = java.security.cert.CertificateFactory.getInstance("X.509")
                            val certStream: java.io.InputStream = java.io.ByteArrayInputStream(certBytes)
                            val x509: java.security.cert.X509Certificate = certFactory.generateCertificate(certStream) as java.security.cert.X509Certificate
                            val md: java.security.MessageDigest = java.security.MessageDigest.getInstance("SHA-256")
                            // The digest is taken over the DER encoding of the parsed certificate,
                            // so identical certificates always give the same 32-byte hash.
                            val hashBytes: ByteArray = md.digest(x509.encoded)
                            // Each of the 32 digest bytes is turned into text by
                            // FingerprintByteFormatter, and the pieces are joined with colons. The
                            // result has 32 parts and 31 separators.
                            certFingerPrint = hashBytes.joinToString(separator = ":", transform = FingerprintByteFormatter(0))
                        }
                    } catch (e: Exception) {
                        // fingerprint stays null when the certificate cannot be read
                    }
                }
                // All three conditions must hold. A certificate that could not be read leaves the
                // fingerprint null, and that case always falls through to the branches below.
                if (certFingerPrint != null &&
                    outer.loginPreferences.hasUserTrustedSelfSignedServer &&
                    certFingerPrint == outer.loginPreferences.trustedServerFingerprint) {
                    if (handler != null) {
                        handler.proceed()
                    }
                } else {
                    // certificateTrusted has three states. Null means no choice has been made, so
                    // a dialog asks. True proceeds with the request, and false cancels it.
                    val certTrusted: Boolean? = outer.certificateTrusted
                    if (certTrusted == null) {
                        val title: String = outer.getString(R.string.remote_session_activity_untrusted_certificate_dialog_title)
                        // Both dialog listeners receive the activity, and the SslPromptListener
                        // also gets the handler. Any decision made from the dialog is therefore
                        // made outside this method.
                        AlertDialogHelper.showAlertDialog(
                            outer,
                            outer.getString(R.string.remote_session_activity_untrusted_certificate_dialog_message),
                            title,
                            false,
                            null,
                            null,
                            null,
                            SslPromptListener(0, outer, handler),
                            UntrustedCertificateListener(outer, 0),
                            null,
                            null
                        )
                    } else if (certTrusted == true) {
                        if (handler != null) {
                            handler.proceed()
                        }
                    } else {
                        // explicit branch: else when certTrusted == false
                        if (handler != null) {
                            handler.cancel()
                        }
                    }
                }
            }

            // Kind 2 computes the same fingerprint and repeats the trust check, but without
            // recording a non-fatal.
            2 -> {
                val outer: DuoAuthFragment = owner as DuoAuthFragment
                var certFingerPrint: String? = null
                if (error != null) {
                    try {
                        val certBundle: android.os.Bundle? = android.net.http.SslCertificate.saveState(error.certificate)
                        val certBytes: ByteArray? = certBundle?.getByteArray("x509-certificate")
                        if (certBytes != null) {
                            val certFactory: java.security.cert.CertificateFactory = java.security.cert.CertificateFactory.getInstance("X.509")
                            val certStream: java.io.InputStream = java.io.ByteArrayInputStream(certBytes)
                            val x509: java.security.cert.X509Certificate = certFactory.generateCertificate(certStream) as java.security.cert.X509Certificate
                            val md: java.security.MessageDigest = java.security.MessageDigest.getInstance("SHA-256")
                            val hashBytes: ByteArray = md.digest(x509.encoded)
                            // This branch builds its formatter with its own constructor argument.
                            // The result is still compared with the same stored
                            // trustedServerFingerprint preference.
                            certFingerPrint = hashBytes.joinToString(separator = ":", transform = FingerprintByteFormatter(23))
                        }
                    } catch (e: Exception) {
                        // fingerprint stays null when the certificate cannot be read
                    }
                }
                if (certFingerPrint != null &&
                    outer.loginPreferences.hasUserTrustedSelfSignedServer &&
                    certFingerPrint == outer.loginPreferences.trustedServerFingerprint) {
                    if (handler != null) {
                        handler.proceed()
                    }
                } else {
                    // Only the host part of the failing URL goes into the prompt, without scheme,
                    // port or path. A missing URL yields an empty host.
                    val urlString: String = error?.url ?: ""
                    val host: String? = android.net.Uri.parse(urlString).host ?: ""
                    val msg: String = outer.getString(R.string.server_self_sign_certificate_prompt_message, host)
                    val title: String = outer.getString(R.string.server_self_sign_certificate_prompt_title)
                    val accept: String = outer.getString(R.string.accept_button_text)
                    // Both dialog actions wrap the same handler, with different numeric arguments.
                    // Whichever action the dialog runs settles the pending request.
                    AlertDialogHelper.showAlertDialog(
                        outer.requireContext(),
                        msg,
                        title,
                        false,
                        null,
                        accept,
                        null,
                        SslHandlerAction(handler, 0),
                        SslHandlerAction(handler, 1),
                        null,
                        null
                    )
                }
            }

            // Kind 3 combines kind 0's non-fatal recording with kind 2's fingerprint check.
            3 -> {
                val outer: SamlLoginFragment = owner as SamlLoginFragment
                if (error != null) {
                    com.zoho.apptics.crash.AppticsNonFatals.recordNonFatal(
                        Exception(error.primaryError.toString() + " " + error.toString())
                    )
                }
                var certFingerPrint: String? = null
                if (error != null) {
                    try {
                        val certBundle: android.os.Bundle? = android.net.http.SslCertificate.saveState(error.certificate)
                        val certBytes: ByteArray? = certBundle?.getByteArray("x509-certificate")
                        if (certBytes != null) {
                            val certFactory: java.security.cert.CertificateFactory = java.security.cert.CertificateFactory.getInstance("X.509")
                            val certStream: java.io.InputStream = java.io.ByteArrayInputStream(certBytes)
                            val x509: java.security.cert.X509Certificate = certFactory.generateCertificate(certStream) as java.security.cert.X509Certificate
                            val md: java.security.MessageDigest = java.security.MessageDigest.getInstance("SHA-256")
                            val hashBytes: ByteArray = md.digest(x509.encoded)
                            certFingerPrint = hashBytes.joinToString(separator = ":", transform = FingerprintByteFormatter(24))
                        }
                    } catch (e: Exception) {
                        // fingerprint stays null when the certificate cannot be read
                    }
                }
                if (certFingerPrint != null &&
                    outer.loginPreferences.hasUserTrustedSelfSignedServer &&
                    certFingerPrint == outer.loginPreferences.trustedServerFingerprint) {
                    if (handler != null) {
                        handler.proceed()
                    }
                } else {
                    // Unlike kind 2, this message names no host, because the same string is used
                    // for every server.
                    val msg: String = outer.getString(R.string.saml_fragment_ssl_error_alert_message)
                    val title: String = outer.getString(R.string.server_self_sign_certificate_prompt_title)
                    val accept: String = outer.getString(R.string.accept_button_text)
                    AlertDialogHelper.showAlertDialog(
                        outer.requireContext(),
                        msg,
                        title,
                        false,
                        null,
                        accept,
                        null,
                        SslHandlerAction(handler, 2),
                        SslPromptListener(handler, outer),
                        null,
                        null
                    )
                }
            }

            else -> {
                // For kinds without their own branch, the base WebViewClient handles the error,
                // and by default that cancels the load.
                super.onReceivedSslError(view, handler, error)
            }
        }
    }
}
