/*
 * Six constants led by DISABLED at ordinal 0, ending with FACE_ID at 5.
 */
package com.calvodex.pam360.core.zennonix

import androidx.annotation.Keep

@Keep
enum
class SwiftLogin {
	DISABLED, PIN, FINGERPRINT, BIOMETRICS, CONFIRM_CREDENTIAL, FACE_ID
}
