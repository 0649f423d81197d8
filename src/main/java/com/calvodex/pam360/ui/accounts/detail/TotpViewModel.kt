/*
 * Creates a ViewModel from a saved-state handle and an account API. Its constructor reads the
 * account id from the handle, throwing if absent, and then calls j0_2.
 */
package com.calvodex.pam360.ui.accounts.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.j0_2

import app.api.AccountApi as AccountService

class TotpViewModel internal constructor(
    savedStateHandle: SavedStateHandle,
    val accountService: AccountService
) : ViewModel() {

    init {
        val resourceId: String = savedStateHandle["saved_state_account_id"]!!
        j0_2()
    }
}
