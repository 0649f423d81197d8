/*
 * A Hilt view model that only carries an injected Context and LogoutManager.
 */
package ui.exception

import android.content.Context
import androidx.lifecycle.ViewModel
import app.session.LogoutManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class LogoutViewModel @Inject constructor(
    val context: Context,
    val logoutDelegate: LogoutManager
) : ViewModel()
