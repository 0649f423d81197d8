/*
 * Bottom sheet that shows one certificate's details. onCreate reads the id and name from the
 * arguments, and it must run before onCreateView, which reads the lateinit certName and stores the
 * binding. onViewCreated then loads the avatar and observes the view model. Failed or
 * network-error states show the empty view, and each certDetails emission adds six label/value
 * rows to detailsContainer.
 */
package com.calvodex.pam360.ui.kmp.certificates.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import bindings.BottomSheetDialogKmpDetailBinding
import bindings.DetailedInfoItemBinding
import certdetails.CertDetailsViewModel
import certdetails.CertDetailsViewModelFactory
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import dagger.hilt.android.AndroidEntryPoint
import extensions.loadAvatar
import javax.inject.Inject

/**
 * Hilt injects fields such as viewModelFactory through the generated Hilt_CertDetailsBottomSheet
 * base class.
 */
@AndroidEntryPoint
class CertDetailsBottomSheet: Hilt_CertDetailsBottomSheet() {
	/**
	 * Built on first access, which happens in onViewCreated; the factory receives this fragment
	 * and its arguments bundle.
	 */
	private val viewModel by lazy {
		val factory = CertDetailsViewModelFactory(this, arguments, this)
		ViewModelProvider(this, factory)[CertDetailsViewModel::class.java]
	}

	private var certId: Long? = null
	private lateinit var certName: String
	private lateinit var binding: BottomSheetDialogKmpDetailBinding
	private companion object {
		const val DEFAULT_ID = 0
	}

	@Inject
	lateinit var viewModelFactory: CertDetailsViewModel.Factory

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		//Mandatory arguments
		requireArguments().apply {
			// Bundle.getLong returns 0 when the key is missing, so certId is non-null after this,
			// which the later certId!! relies on.
			certId = getLong("arg_cert_id")

			// A missing name throws here, before any view is created.
			certName = getString("arg_cert_name")!!
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	) = BottomSheetDialogKmpDetailBinding.inflate(inflater, container, false).apply {
		// Copies the name into the layout's binding variable; this needs onCreate to have set
		// certName first.
		this.certName = this@CertDetailsBottomSheet.certName
		this@CertDetailsBottomSheet.binding = this
	}.root

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding.avatar.loadAvatar(certId!!, certName)

		viewModel.apply {
			// Any other state hides the empty view; its message is still passed and only replaces
			// the text when it is non-null.
			networkState.observe(viewLifecycleOwner) { state ->
				showEmptyView(
					state == NetworkState.FAILED || state == NetworkState.NETWORK_ERROR,
					R.drawable.ic_no_data,
					state.message
				)
			}
			// Rows are added in this fixed order on each emission; a null viewInfo gives six rows
			// that each show "-".
			certDetails.observe(viewLifecycleOwner) { viewInfo ->
				binding.apply {
					detailsContainer.addView(createDetailRow(R.string.certs_list_item_common_name_label, viewInfo?.commonName).root)
					detailsContainer.addView(createDetailRow(R.string.certs_list_item_issuer_label, viewInfo?.issuer).root)
					detailsContainer.addView(createDetailRow(R.string.certs_list_item_subject_label, viewInfo?.subject).root)
					detailsContainer.addView(createDetailRow(R.string.certs_list_item_term_days_label, viewInfo?.days).root)
					detailsContainer.addView(createDetailRow(R.string.certs_list_item_term_start_label, viewInfo?.dateOfFirst).root)
					detailsContainer.addView(createDetailRow(R.string.certs_list_item_term_end_label, viewInfo?.dateOfLast).root)
				}
			}
		}
	}

	private fun createDetailRow(@StringRes labelRes: Int, value: String?): DetailedInfoItemBinding {
		// Inflated without a parent, so addView gives it the container's default layout params.
		val view = DetailedInfoItemBinding.inflate(layoutInflater)

		with(view) {
            label.text = getString(labelRes)
            this.value.text = if (value.isNullOrEmpty()) "-" else value
		}

		return view
	}

	// Toggles the empty view; the message is only replaced when one is given
	private fun showEmptyView(show: Boolean, @DrawableRes imageRes: Int, message: String?) {
		binding.emptyView.root.isVisible = show
		// The image is set even when the view is being hidden.
		binding.emptyView.emptyImage.setImageResource(imageRes)
		if (message != null) {
			binding.emptyView.emptyMessage.text = message
		}
	}
}
