/*
 * A screen that shows a file's name and a preview whose loading result comes from a view model,
 * with a back button and an open-with button. onCreate must run the base creation first, then
 * inflate the layout, read the file name from the intent and start observing loadResult. The
 * observer and the two click listeners are helper objects, each given this activity and an
 * integer. setPlaceholderState shows or hides the empty-state image and message.
 */
package com.calvodex.pam360.feature.filepreview

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import com.calvodex.pam360.R
import com.zoho.apptics.crash.AppticsNonFatals
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import di.ViewModelFactory
import androidx.lifecycle.ViewModelLazy
import javax.inject.Inject
import openwith.OpenWithClickListener
import filepreview.FilePreviewCallback
import preview.FilePreviewClickListener
import filepreview.FilePreviewViewModel
import preview.FilePreviewViewModelProducer
import previewbinding.FilePreviewBinding
import webclient.ContextListener

class FilePreviewActivity : BaseActivity(), GeneratedComponentManager<Any> {

    var injected = false

    init {
        addOnContextAvailableListener(ContextListener(this, 3))
    }

    /**
     * Created lazily on first access, which happens in onCreate when loadResult is observed. The
     * three producers fill ViewModelLazy's store, factory and extras slots, in that order.
     */
    private val viewModel by ViewModelLazy(
        FilePreviewViewModel::class,
        FilePreviewViewModelProducer(this, 1),
        FilePreviewViewModelProducer(this, 0),
        FilePreviewViewModelProducer(this, 2)
    )
    lateinit var binding: FilePreviewBinding
    private lateinit var fileName: String

    @Inject
    lateinit var dependency: OpenWithClickListener

    fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /** The holder of the Application's singleton component. */
    override fun generatedComponent(): Any = (application as GeneratedComponentManager<*>).generatedComponent()!!

    /**
     * Builds view models from the application's singleton component whenever no explicit factory
     * is given.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory((generatedComponent() as HiltComponentHolder).singletonComponent)

    override fun onCreate(savedInstanceState: Bundle?) {
        onCreateInternal(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_file_preview)

        // If the extra is missing, the !! throws. The error is recorded as a non-fatal, and the
        // name falls back to an empty string instead of crashing.
        fileName = try {
            intent.getStringExtra("extra_file_name")!!
        } catch (e: NullPointerException) {
            AppticsNonFatals.recordNonFatal(e)
            ""
        }

        // The observer is tied to this activity's lifecycle, so it only receives results while the
        // screen is started.
        viewModel.loadResult.observe(this, Observer(FilePreviewCallback(this, 0)))

        binding.viewFileName.text = fileName

        binding.toolbarImageViewBack.setOnClickListener(FilePreviewClickListener(this, 0))
        binding.filePreviewFabOpenWithOptions.setOnClickListener(FilePreviewClickListener(this, 1))
    }

    fun setPlaceholderState(image: Int, message: String?, visible: Boolean) {
        val state = binding.emptyState
        state.root.isVisible = visible
        if (visible) {
            state.emptyStateImage.setImageResource(image)
            // A null message leaves the text the empty state already shows.
            message?.let { state.emptyStateText.text = message }
        }
    }
}
