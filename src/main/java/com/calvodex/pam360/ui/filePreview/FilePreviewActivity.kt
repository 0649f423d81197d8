/*
 * A full-screen activity that shows the file name taken from the launching intent and reports a
 * failed preview through an empty-state view driven by FilePreviewViewModel.previewState. The back
 * button simply finishes the activity, while the close button first runs the optional dismiss
 * callback and then finishes.
 */
package com.calvodex.pam360.ui.filePreview

import android.os.Bundle
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import base.BaseActivity
import com.calvodex.pam360.R
import databinding.ActivityFilePreviewBinding
import javax.inject.Inject
import filepreview.FilePreviewViewModel
import reporting.ErrorReporter
import settings.AppSettings

class FilePreviewActivity : BaseActivity(3) {
    @Inject
    lateinit var appSettings: AppSettings

    private lateinit var binding: ActivityFilePreviewBinding

    private lateinit var fileName: String
    private val viewModel: FilePreviewViewModel by viewModels()


    private var onDismissCallback: (() -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_file_preview)


        // When the extra is missing, the !! throws, and the NullPointerException is caught and
        // reported so the activity still opens.
        fileName = try {
            intent.getStringExtra("extra_file_name")!!
        } catch (error: NullPointerException) {
            ErrorReporter.report(error, null)
            ""
        }

        // Only a true value shows the error view; false or null hides it.
        viewModel.previewState.observe(this, Observer { isFailed ->
            showEmptyState(R.drawable.empty_error_icon, "Sorry, we couldn't download it from database.", isFailed == true)
        })

        binding.fileNameText.text = fileName
        binding.backButton.setOnClickListener { finish() }
        binding.closeButton.setOnClickListener {
            onDismissCallback?.invoke()
            finish()
        }
    }

    /**
     * The image and message change only when showing, so hiding just toggles visibility and leaves
     * the earlier content in place.
     */
    private fun showEmptyState(@DrawableRes drawableRes: Int, message: String?, shouldShow: Boolean) {
        binding.emptyView.root.isVisible = shouldShow
        if (shouldShow) {
            binding.emptyView.emptyImage.setImageResource(drawableRes)
            message?.let { binding.emptyView.emptyMessage.text = it }
        }
    }


    companion object {
        @JvmStatic
        private val DEFAULT_FLAG = 0

    }

}
