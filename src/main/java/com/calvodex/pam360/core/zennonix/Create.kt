/*
 * Two constants, CSR and SSL_CERTIFICATE, kept by @Keep through code shrinking.
 */
package com.calvodex.pam360.core.zennonix

import androidx.annotation.Keep

@Keep
enum
class Create {
	CSR, SSL_CERTIFICATE
}
