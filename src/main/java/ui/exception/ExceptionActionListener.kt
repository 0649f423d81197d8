/*
 * Handles the buttons of the exception screen, with one listener per action code. Code 0 restarts
 * login with a re-authenticate flag in a fresh task. Code 1 attaches whichever crash and exception
 * logs the activity holds, then opens feedback. Any other code logs out and reports the state to
 * activity.onLogoutState.
 */
package ui.exception

import android.content.Intent
import android.view.View
import androidx.lifecycle.viewModelScope
import appticsfeedback.AppRatingHelper
import app.apprating.CrashReporter
import com.calvodex.pam360.ui.exception.ExceptionActivity
import com.calvodex.pam360.ui.login.LoginActivity

/**
 * Click listener for the actions offered by [ExceptionActivity].
 */
class ExceptionActionListener(
    private val activity: ExceptionActivity,
    private val actionCode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionCode) {
            ON_SIGN_IN_CLICK -> {
                val loginIntent = Intent(activity, LoginActivity::class.java).apply {
                    putExtra("intent_re_authenticate", true)
                    // Clearing the task and starting a new one leaves the login screen as the only
                    // activity, so Back cannot return here.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                activity.startActivity(loginIntent)
            }
            ON_SEND_EMAIL_CLICK -> {
                if (activity.crashLog != null)
                    CrashReporter.addLog("CRASH", "crash", activity.crashLog!!)
                if (activity.exceptionLog != null)
                    CrashReporter.addLog("EXCEPTION", "exception", activity.exceptionLog!!)
                AppRatingHelper.sendFeedback(
                    activity,
                    "0"
                )
            }
            else -> {
                val sessionInvalidProcessor = activity.sessionInvalidProcessor
                // The logout result is observed with the activity as lifecycle owner, so updates
                // stop when the activity is destroyed.
                sessionInvalidProcessor.logoutDelegate.logoutAsync(activity, sessionInvalidProcessor.viewModelScope).observe(activity, activity::onLogoutState)
            }
        }
    }

    companion object {
        const val ON_SEND_EMAIL_CLICK = 1
        const val ON_SIGN_IN_CLICK = 0
        /**
         * No when branch names this value; it reaches the logout work through else.
         */
        const val ON_LOGOUT_CLICK = 2
    }
}
