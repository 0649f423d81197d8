package com.calvodex.pam360.util

import androidx.annotation.Keep

@Keep
enum
class Personal {
	ADD, LOCK, EDIT, VIEW
}
