package com.calvodex.pam360.ui.exception

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.login.LoginActivity
import com.calvodex.pam360.util.NetworkState
import dagger.hilt.android.AndroidEntryPoint
import ui.exception.ExceptionActionListener
import ui.exception.LogoutViewModel

/**
 * The session-ended screen: why the session ended ("exception_message"), with sign in again,
 * send an e-mail with the logs, and sign out.
 */
@AndroidEntryPoint
class ExceptionActivity : Hilt_ExceptionActivity() {

    val sessionInvalidProcessor: LogoutViewModel by viewModels()

    /** Logs attached to the e-mail when present. */
    var crashLog: String? = null
    var exceptionLog: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exception)
        // The server ended the session: signing in again records no session end, and signing out can't reach it.
        di.HiltComponentHolder.of(this).loginPreferencesProvider.get().isSessionTerminated = true
        findViewById<TextView>(R.id.exceptionMessage).text = intent.getStringExtra("exception_message")
        findViewById<Button>(R.id.signInButton).setOnClickListener(ExceptionActionListener(this, ExceptionActionListener.ON_SIGN_IN_CLICK))
        findViewById<Button>(R.id.sendEmailButton).setOnClickListener(ExceptionActionListener(this, ExceptionActionListener.ON_SEND_EMAIL_CLICK))
        findViewById<Button>(R.id.logoutButton).setOnClickListener(ExceptionActionListener(this, ExceptionActionListener.ON_LOGOUT_CLICK))
    }

    /** Signed out: the sign-in steps start again. */
    fun onLogoutState(state: Any?) {
        if (state == NetworkState.SUCCESS) {
            startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back leaves the screen only when the caller allows it.
        if (intent.getBooleanExtra("can_go_back", false)) super.onBackPressed() else moveTaskToBack(true)
    }
}
