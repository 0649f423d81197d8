// Stand-in for the sign-in SDK (not served): the screen that asks for the quick-unlock PIN or
// biometrics. A device has neither here: the screen answers as a run or a test sets
// AppServices.secondaryAuthManager().nextAnswer (true: unlocked, false: refused, unset: it waits, and
// back cancels). Unlocked, it enrols a mode waiting for confirmation and hands back the passphrase kept
// under the key alias.
package com.zoho.authentication.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.util.AppServices

open class AuthenticationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val answer = AppServices.secondaryAuthManager().nextAnswer ?: return
        val alias = intent.getStringExtra(EXTRA_KEY_ALIAS).orEmpty()
        val enrolment = AppServices.secondaryAuthManager().pendingEnrolments.remove(alias)
        if (answer) {
            enrolment?.let { (mode, key) ->
                AppServices.secondaryAuthManager().enrolledModes[alias] = mode
                AppServices.keys[alias] = key
            }
            val kept = AppServices.keys[intent.getStringExtra(EXTRA_KEY_ALIAS)]
            setResult(Activity.RESULT_OK, Intent().putExtra("passphrase", kept?.let { String(it) }))
        } else {
            setResult(RESULT_FAILED)
        }
        finish()
    }

    companion object {
        const val EXTRA_MODE = "auth_mode"
        const val EXTRA_KEY_ALIAS = "key_alias"
        const val RESULT_FAILED = 2
    }
}
