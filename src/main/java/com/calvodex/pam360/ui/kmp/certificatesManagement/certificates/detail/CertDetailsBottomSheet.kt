/*
 * Shows one certificate in a bottom sheet. The certificate id and name come from the arguments
 * bundle. The name is bound into the inflated layout, and the avatar is set from both the id and
 * the name. The view then observes the CertDetailsViewModel's details and error LiveData with C()
 * as owner. addDetailRow builds label/value rows, and showEmptyState toggles the empty view inside
 * the same binding.
 */
package com.calvodex.pam360.ui.kmp.certificatesManagement.certificates.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import ka.ViewModelFactory
import ob.CertDetailsViewModel
import oc.setAvatar
import ua.BottomSheetDialogKmpDetailBinding
import ua.DetailItemBinding

@AndroidEntryPoint
class CertDetailsBottomSheet : Hilt_CertDetailsBottomSheet() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    lateinit var binding: BottomSheetDialogKmpDetailBinding
    lateinit var certName: String
    var certId: Long? = null
    /**
     * Created lazily by viewModels(); the first access is in onViewCreated.
     */
    private val viewModel by viewModels<CertDetailsViewModel>()
    var viewModelBinding: ViewModelFactory? = null

    /**
     * Reads "arg_cert_id" and "arg_cert_name" from the bundle given by d0().
     */
    override fun N(savedInstanceState: Bundle?) {
        super.N(savedInstanceState)
        d0().let { bundle ->
            certId = bundle.getLong("arg_cert_id")
            // The !! throws if the name argument is missing, while a missing id gives getLong's
            // default of 0.
            certName = bundle.getString("arg_cert_name")!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): View {
        // certName must already be assigned here; reading an unset lateinit throws.
        binding = BottomSheetDialogKmpDetailBinding.inflate(inflater, container, false).apply {
            setName(certName)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // certId is non-null once the bundle was read, so !! only throws if that read did not
        // happen first.
        binding.avatar.setAvatar(certId!!, certName)

        viewModel.certDetails.observe(C()) { observeDetails(it) }
        viewModel.errorMessage.observe(C()) { observeError(it) }
    }

    /**
     * Null or empty values show as a dash: "" or null gives "-", "RSA" stays "RSA". The row is
     * inflated without a parent, so the caller must attach the returned binding's root.
     */
    fun addDetailRow(@StringRes labelRes: Int, value: String?): DetailItemBinding {
        return DetailItemBinding.inflate(v()).apply {
            title.setText(z(labelRes))
            this.value.setText(value?.takeIf { it.isNotEmpty() } ?: "-")
        }
    }

    private fun observeDetails(details: Any?) {

    }

    private fun observeError(errorMsg: Any?) {

    }

    /**
     * The icon is set whether or not the view is shown, and a null emptyText keeps the message
     * already there.
     */
    fun showEmptyState(isEmptyIconResId: Int, emptyText: String?, empty: Boolean) {
        binding.emptyView.root.setVisibility(if (empty) View.VISIBLE else View.GONE)
        binding.emptyView.icon.setImageResource(isEmptyIconResId)
        if (emptyText != null)
            binding.emptyView.message.setText(emptyText)
    }

}
