/*
 * Four personal actions, kept under their declared names by @Keep.
 */
package com.calvodex.pam360.core.zennonix

import androidx.annotation.Keep

@Keep
enum
class Personal {
	/**
	 * Ordinals follow declaration order, from ADD at 0 to VIEW at 3.
	 */
	ADD, LOCK, EDIT, VIEW
}
