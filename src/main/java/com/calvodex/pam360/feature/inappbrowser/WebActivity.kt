/*
 * A screen that hosts a WebFragment for a URL passed in the launch intent. onCreate runs the base
 * creation, inflates the layout and reads the URL extra. It adds the fragment only on a fresh
 * start, then registers a back-press callback tied to this activity's lifecycle.
 */
package com.calvodex.pam360.feature.inappbrowser

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.web.WebFragment
import base.BaseActivity
import com.calvodex.pam360.R
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import di.ViewModelFactory
import webbinding.WebBinding
import webclient.BackPressCallback
import webclient.ContextListener

class WebActivity : BaseActivity(), GeneratedComponentManager<Any> {

    var injected = false

    private lateinit var binding: WebBinding
    private lateinit var url: String

    init {
        addOnContextAvailableListener(ContextListener(this, 4))
    }

    fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /** The holder of the Application's singleton component. */
    override fun generatedComponent(): Any = (application as GeneratedComponentManager<*>).generatedComponent()!!

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory((generatedComponent() as HiltComponentHolder).singletonComponent)

    override fun onCreate(savedInstanceState: Bundle?) {
        onCreateInternal(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_web)

        // Launching without any extras throws here. A missing URL becomes the text "null" through
        // toString.
        val extras = intent.extras!!
        url = extras.getString("argument_url").toString()

        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(binding.webFragmentContainer.id, WebFragment().apply {
                val bundle = Bundle().apply {
                    // The fragment gets the URL under the same key the activity read it from.
                    putString("argument_url", url)
                }

                arguments = bundle
            }, null)
            transaction.commit()
        }

        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 3))
    }
}
