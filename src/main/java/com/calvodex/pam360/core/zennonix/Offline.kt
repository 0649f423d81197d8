/*
 * Two constants whose declaration order fixes ordinals: TOGGLE 0, LOGIN 1.
 */
package com.calvodex.pam360.core.zennonix

import androidx.annotation.Keep

@Keep
enum
class Offline {
	TOGGLE, LOGIN
}
