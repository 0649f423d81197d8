package com.calvodex.pam360.ui.exception

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The session-ended screen: shows why the session ended ("exception_message"). Its actions come
 * with the sign-in screens.
 */
class ExceptionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra("exception_message") })
    }
}
