/*
 * Exposes the LogoutDelegate operations of the given LogoutDelegateProvider through Kotlin class
 * delegation on this ViewModel.
 */
package com.calvodex.pam360.ui.exception

import android.content.Context
import androidx.lifecycle.ViewModel
import logout.LogoutDelegate
import logout.LogoutDelegateProvider

class ExceptionViewModel(private val context: Context, private val logoutDelegate: LogoutDelegateProvider) : ViewModel(), LogoutDelegate
by logoutDelegate {

}
