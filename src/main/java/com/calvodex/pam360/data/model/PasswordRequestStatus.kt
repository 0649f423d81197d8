/*
 * Lists the states a request can be in and turns a numeric status code into one of them.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

@Keep
enum class PasswordRequestStatus() {
    UNKNOWN,
    PENDING,
    PENDING_RESOURCE_IN_USE,
    APPROVED,
    CHECKED_OUT,
    CHECK_IN,
    PENDING_DUAL_APPROVAL_YOU_APPROVED,
    PENDING_DUAL_APPROVAL_SOMEONE_APPROVED,
    PENDING_DUAL_APPROVAL_FIRST_APPROVER;

    companion object {
        /**
         * Codes 0 to 6 map in order from PENDING to PENDING_DUAL_APPROVAL_FIRST_APPROVER and skip
         * PENDING_RESOURCE_IN_USE, so a code is not the ordinal: 1 gives APPROVED, whose ordinal
         * is 3, while 7 or -1 gives UNKNOWN.
         */
        fun getPasswordRequestEnumValue(status: Int): PasswordRequestStatus {
            return when (status) {
                0 -> PENDING
                1 -> APPROVED
                2 -> CHECKED_OUT
                3 -> CHECK_IN
                4 -> PENDING_DUAL_APPROVAL_YOU_APPROVED
                5 -> PENDING_DUAL_APPROVAL_SOMEONE_APPROVED
                6 -> PENDING_DUAL_APPROVAL_FIRST_APPROVER
                else -> UNKNOWN
            }
        }
    }
}
