/*
 * Six download kinds, kept under their declared names by @Keep.
 */
package com.calvodex.pam360.core.zennonix

import androidx.annotation.Keep

@Keep
enum
class Download {
	/**
	 * Six constants, numbered by position from PERSONAL at zero.
	 */
	PERSONAL, FAVOURITE, RESOURSE_GROUPS, RECENTS, WINDOWS,
	SSH
}
