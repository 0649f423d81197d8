package com.calvodex.pam360.data.model

import androidx.annotation.Keep

/** The details of a reply whose caller needs only its status and message. */
@Keep
class IgnoreDetails
