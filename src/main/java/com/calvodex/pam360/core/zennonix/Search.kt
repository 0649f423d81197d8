/*
 * Seven search kinds, kept under their declared names by @Keep.
 */
package com.calvodex.pam360.core.zennonix

import androidx.annotation.Keep

@Keep
enum
class Search {
	/**
	 * Seven constants, numbered by position from PERSONAL at zero.
	 */
	PERSONAL, ADVANCE_SEARCH,
	CSR, ACCOUNTS, SSH_KEYS, CERTIFICATES, RESOURCE
}
