package com.calvodex.pam360.feature.filepreview

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.telnovan.LiveDataObserverAdapter
import app.util.ViewModelFactories
import base.BaseActivity
import bindingutil.BindingMapperRegistry
import com.calvodex.pam360.R
import com.zoho.apptics.crash.AppticsNonFatals
import componentholder.ComponentHolder
import componentmanager.ActivityComponentManager
import androidx.lifecycle.ViewModelLazy
import javax.inject.Inject
import openwith.OpenWithClickListener
import filepreview.FilePreviewCallback
import preview.FilePreviewClickListener
import filepreview.FilePreviewViewModel
import preview.FilePreviewViewModelProducer
import previewbinding.FilePreviewBinding
import savedstate.ScannerHelper
import webclient.ContextListener

class FilePreviewActivity : BaseActivity(), ComponentHolder {

    private var stateHolder: ScannerHelper? = null

    /**
     * Volatile, so that a manager written under the lock is visible to the unlocked first check on
     * other threads.
     */
    @Volatile
    private var activityComponentManager: ActivityComponentManager? = null
    private val componentManagerLock = Any()
    var injected = false

    init {
        addOnContextAvailableListener(ContextListener(this, 3))
    }

    private val viewModel by ViewModelLazy(
        FilePreviewViewModel::class,
        FilePreviewViewModelProducer(this, 1),
        FilePreviewViewModelProducer(this, 0),
        FilePreviewViewModelProducer(this, 2)
    )
    private lateinit var binding: FilePreviewBinding
    private lateinit var fileName: String

    @Inject
    lateinit var dependency: OpenWithClickListener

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
     * super.onCreate must run before the state holder is fetched. Creation extras are handed over
     * only when the holder asks for them.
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

    /**
     * Wraps the default factory rather than replacing it, so the platform factory is still the
     * fallback.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return ViewModelFactories.activityFactory(this, super.getDefaultViewModelProviderFactory())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        onCreateInternal(savedInstanceState)

        binding = BindingMapperRegistry.setContentView(this, R.layout.activity_file_preview)

        // A missing file-name extra is recorded as a non-fatal instead of crashing. The screen
        // then carries on with an empty name.
        fileName = try {
            intent.getStringExtra("extra_file_name")!!
        } catch (e: NullPointerException) {
            AppticsNonFatals.recordNonFatal(e)
            ""
        }

        viewModel.loadResult.observe(this, LiveDataObserverAdapter(FilePreviewCallback(this, 0)))

        binding.viewFileName.text = fileName

        binding.toolbarImageViewBack.setOnClickListener(FilePreviewClickListener(this, 0))
        binding.filePreviewFabOpenWithOptions.setOnClickListener(FilePreviewClickListener(this, 1))
    }

    /**
     * The image and message are applied only when the placeholder is shown. A null message keeps
     * whatever text was there before.
     */
    fun setPlaceholderState(image: Int, message: String?, visible: Boolean) {
        val state = binding.emptyState
        state.root.isVisible = visible
        if (visible) {
            state.emptyStateImage.setImageResource(image)
            message?.let { state.emptyStateText.text = message }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the extras from the holder so they are not kept past this activity.
        stateHolder?.extras = null
    }
}
