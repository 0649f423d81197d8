/*
 * DISABLED is declared first, so its ordinal is 0 and ENABLED's 1.
 */
package com.calvodex.pam360.core.zennonix

import androidx.annotation.Keep

@Keep
enum
class Screenshot {
	DISABLED, ENABLED
}
