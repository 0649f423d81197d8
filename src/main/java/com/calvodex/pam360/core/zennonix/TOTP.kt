/*
 * Four TOTP states, kept under their declared names by @Keep.
 */
package com.calvodex.pam360.core.zennonix

import androidx.annotation.Keep

@Keep
enum
class TOTP {
	/**
	 * The two personal constants come first, with ordinals 0 and 1.
	 */
	PERSONAL_CONFIGURED, PERSONAL_GENERATED,
	GENERATED, CONFIGURED
}
