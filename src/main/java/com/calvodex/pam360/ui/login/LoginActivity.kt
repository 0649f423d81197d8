package com.calvodex.pam360.ui.login

import android.os.Bundle
import android.widget.FrameLayout
import com.calvodex.pam360.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * The launcher screen: it holds the sign-in steps in [fragmentContainer]. The steps come with the
 * sign-in screens.
 */
@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity() {

    lateinit var fragmentContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentContainer = FrameLayout(this).apply { id = R.id.fragmentContainer }
        setContentView(fragmentContainer)
    }
}
