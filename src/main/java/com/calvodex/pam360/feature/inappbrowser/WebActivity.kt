package com.calvodex.pam360.feature.inappbrowser

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.util.ViewModelFactories
import app.web.WebFragment
import base.BaseActivity
import bindingutil.BindingMapperRegistry
import com.calvodex.pam360.R
import componentholder.ComponentHolder
import componentmanager.ActivityComponentManager
import savedstate.ScannerHelper
import webbinding.WebBinding
import webclient.BackPressCallback
import webclient.ContextListener

class WebActivity : BaseActivity(), ComponentHolder {

    private var stateHolder: ScannerHelper? = null

    /**
     * Volatile, so that the unlocked first check sees a manager published by another thread.
     */
    @Volatile
    private var activityComponentManager: ActivityComponentManager? = null
    private val componentManagerLock = Any()
    var injected = false

    private lateinit var binding: WebBinding
    private lateinit var url: String

    init {
        addOnContextAvailableListener(ContextListener(this, 4))
    }

    // Lazily creates the component manager, guarded by double-checked locking
    fun componentManager(): ActivityComponentManager {
        if (activityComponentManager == null) {
            synchronized(componentManagerLock) {
                if (activityComponentManager == null) {
                    activityComponentManager = ActivityComponentManager(this)
                }
            }
        }
        return activityComponentManager!!
    }

    /**
     * The state holder is read only after super.onCreate. Extras are set just once, when the
     * holder reports that it needs them.
     */
    fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val holder = componentManager().stateHolder()
        stateHolder = holder
        if (holder.needsExtras()) {
            holder.setExtras(defaultViewModelCreationExtras)
        }
    }

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return ViewModelFactories.activityFactory(this, super.getDefaultViewModelProviderFactory())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        onCreateInternal(savedInstanceState)

        binding = BindingMapperRegistry.setContentView(this, R.layout.activity_web)

        // Launching this activity without any extras throws here.
        val extras = intent.extras!!
        url = extras.getString("argument_url").toString()

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragmentManager = supportFragmentManager
            val transaction = d6.a_2(fragmentManager)
            transaction.l(binding.webFragmentContainer.id, WebFragment().apply {
                val bundle = Bundle().apply {
                    putString("argument_url", url)
                }

                j0(bundle)
            }, null)
            transaction.f()
        }

        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 3))
    }

    /**
     * Clears the holder's extras once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stateHolder?.extras = null
    }
}
