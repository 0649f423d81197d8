/*
 * Shows resource details in a bottom sheet backed by an AccountsViewModel. Once the view is
 * created, the view model is built and its details and error streams are observed by two
 * ResourceDetailObserver instances numbered 0 and 1. updateViewState switches the layout between
 * loading, error and content. The callback property finds the screen to notify by trying the
 * parent fragment first, then the activity, and is null when neither implements it.
 */
package com.calvodex.pam360.ui.accounts.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.a1_2

import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.LoginPreferences

import accountdetail.ResourceDetailObserver

import dagger.hilt.android.AndroidEntryPoint

import databinding.BottomSheetDialogResourceDetailBinding
import databinding.DetailItemBinding

import javax.inject.Inject

import repositories.AccountRepositoryProvider

import viewmodels.AccountsViewModel
import viewmodels.AccountsViewModelInitializer

@AndroidEntryPoint
class ResourceDetailBottomSheet : Hilt_ResourceDetailBottomSheet() {

    /** The screen under the sheet, which saves an edited field. */
    val callback: app.accounts.ui.AccountDetailsCallback?
        get() = parentFragment as? app.accounts.ui.AccountDetailsCallback ?: activity as? app.accounts.ui.AccountDetailsCallback

    @Inject
    lateinit var accountService: AccountRepositoryProvider

    @Inject
    lateinit var loginPreferences: LoginPreferences

    lateinit var binding: BottomSheetDialogResourceDetailBinding

    /**
     * The initializer runs on the first read, which happens in onViewCreated.
     */
    val viewModelLazy: Lazy<*> = lazy(AccountsViewModelInitializer(this, this, 1))

    companion object {

        @JvmStatic
        fun createBinding(sheet: ResourceDetailBottomSheet): DetailItemBinding = DetailItemBinding.inflate(sheet.layoutInflater)
    }

    /**
     * hideAll takes priority over canShowError: with both true, only the spinner is shown. The
     * hideAll branch leaves detailContainer unchanged. With all defaults the content is shown. The
     * default label calls getString when the method is called, so the fragment must be attached
     * then.
     */
    fun updateViewState(canShowError:Boolean = false, hideAll:Boolean = false, errorImage:Int = R.drawable.no_data_image, label:String = getString(R.string.no_data_available)) {

        with(binding) {

            when {
                hideAll -> {
                    // INVISIBLE rather than GONE keeps the empty view's space in the layout while
                    // loading.
                    emptyView.root.visibility = View.INVISIBLE
                    progressBar.visibility = View.VISIBLE
                }

                canShowError -> {
                    progressBar.visibility = View.GONE
                    detailContainer.visibility = View.GONE
                    emptyView.root.visibility = View.VISIBLE
                    emptyView.emptyImage.setImageResource(errorImage)
                    emptyView.emptyMessage.text = label
                }

                else -> {
                    emptyView.root.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    detailContainer.visibility = View.VISIBLE
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates without attaching to the container, as a fragment's view must be.
        binding = DataBindingUtil.inflate<BottomSheetDialogResourceDetailBinding>(inflater, R.layout.bottom_sheet_dialog_resource_detail, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = viewModelLazy.value as AccountsViewModel

        with(viewModel) {

            // Both observers use the view's lifecycle owner rather than the fragment's, so each
            // new view gets fresh registrations.
            resourceDetails.observe(viewLifecycleOwner, a1_2(5, ResourceDetailObserver(this@ResourceDetailBottomSheet, 0)))

            resourceDetailsError.observe(viewLifecycleOwner, a1_2(5, ResourceDetailObserver(this@ResourceDetailBottomSheet, 1)))
        }
    }
}
