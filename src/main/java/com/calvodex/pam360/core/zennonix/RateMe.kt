/*
 * Three constants that @Keep protects from removal when the build shrinks code.
 */
package com.calvodex.pam360.core.zennonix

import androidx.annotation.Keep

@Keep
enum
class RateMe {
	ACCESS_REQUEST, PASSWORD, LOGIN
}
