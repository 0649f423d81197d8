package com.calvodex.pam360.util

import androidx.annotation.Keep

@Keep
enum
class SmartLogin {
	SCAN, LOGGED_IN
}
