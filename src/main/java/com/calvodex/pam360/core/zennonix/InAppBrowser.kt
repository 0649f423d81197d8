/*
 * Two in-app browser kinds, kept under their declared names by @Keep.
 */
package com.calvodex.pam360.core.zennonix

import androidx.annotation.Keep

@Keep
enum
class InAppBrowser {
	/**
	 * PERSONAL has ordinal 0 and ENTERPRISE has ordinal 1.
	 */
	PERSONAL, ENTERPRISE
}
