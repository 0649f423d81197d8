/*
 * Hosts a WebFragment for the URL passed in the intent and gives the visible fragment first chance
 * to handle back presses.
 */
package com.calvodex.pam360.ui.inAppBrowser

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import base.BackPressHandler
import base.BaseActivity
import com.calvodex.pam360.R
import databinding.ActivityWebBinding
import app.web.WebFragment

class WebActivity : BaseActivity(4) {

    private lateinit var binding: ActivityWebBinding

    private lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web)

        url = intent.extras!!.getString("argument_url").toString()

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing WebFragment and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(binding.fragmentContainer.id, WebFragment.newInstance(url)).commit()
        }
    }

    override fun onBackPressed() {
        // Only the first visible fragment is asked; if it is not a BackPressHandler or returns
        // false, the default back handling runs.
        val fragment = supportFragmentManager.fragments.firstOrNull { it.isVisible }
        if (fragment is BackPressHandler && fragment.handleBackPressed()) {
            return // the visible fragment consumed the back press
        }
        super.onBackPressed()
    }
}
