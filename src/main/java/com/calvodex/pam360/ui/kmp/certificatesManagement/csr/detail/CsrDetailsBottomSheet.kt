/*
 * Shows one CSR's details in a bottom-sheet layout, built from a JSON string in the fragment
 * arguments. onCreate parses it into csrDetail, onCreateView sets the title from the domain name,
 * and onViewCreated fills the container with label/value rows. Since csrDetail is lateinit, it
 * must be parsed before either view callback reads it.
 */
package com.calvodex.pam360.ui.kmp.certificatesManagement.csr.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup

import androidx.annotation.StringRes

import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.CSRListDetail
import com.calvodex.pam360.data.util.GsonUtil
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import oc.setCsrAvatar
import ua.BottomSheetDialogKmpDetailBinding
import ua.DetailItemBinding

@AndroidEntryPoint
class CsrDetailsBottomSheet : Hilt_CsrDetailsBottomSheet() {

    /**
     * Must be injected before onCreate, which uses its Gson to decode the argument.
     */
    @Inject
    lateinit var gsonUtil: GsonUtil

    private lateinit var binding: BottomSheetDialogKmpDetailBinding

    private lateinit var csrDetail: CSRListDetail

    /**
     * Replaces any null or empty value, so every row shows something.
     */
    private val placeholderText = "-"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if there are no arguments, and !! throws if this key is missing,
        // so callers must always pass the CSR JSON under it.
        val data = requireArguments().getString("arg_csr_list_detail")!!
        csrDetail = gsonUtil.gson.fromJson(data, CSRListDetail::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BottomSheetDialogKmpDetailBinding.inflate(inflater, container, false).apply {
            title = csrDetail.domainName
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden because reaching this point means a record was parsed and there is something to
        // show.
        binding.emptyView.root.visibility = GONE
        binding.avatar.setCsrAvatar(csrDetail.csrId, csrDetail.domainName)
        val domainNameBinding =
            getDetailItemBinder(R.string.csr_fragment_detail_domain_name_label, csrDetail.domainName)
        val createdByBinding =
            getDetailItemBinder(R.string.csr_fragment_detail_created_by_label, csrDetail.createdBy)
        val createdTimeBinding = getDetailItemBinder(
            R.string.csr_fragment_detail_created_time_label, csrDetail.createdDate
        )
        val keySizeBinding = getDetailItemBinder(
            R.string.csr_fragment_detail_key_size_label, csrDetail.keyStrength.toString()
        )
        val keyAlgorithmBinding = getDetailItemBinder(
            R.string.csr_fragment_detail_key_algorithm_label, csrDetail.keyAlgorithm
        )
        val keyStoreTypeBinding = getDetailItemBinder(
            R.string.csr_fragment_detail_keystore_type_label, csrDetail.keyStoreType
        )
        val notifyEmailBinding = getDetailItemBinder(
            R.string.csr_fragment_detail_expiry_notification_email_label, csrDetail.notifyEmail
        )

        // Clears existing children so only these seven rows appear; the addView order sets the
        // on-screen order.
        binding.container.apply {
            removeAllViews()
            addView(domainNameBinding.root)
            addView(createdByBinding.root)
            addView(createdTimeBinding.root)
            addView(keySizeBinding.root)
            addView(keyAlgorithmBinding.root)
            addView(keyStoreTypeBinding.root)
            addView(notifyEmailBinding.root)
        }
    }

    /**
     * Inflates a row with no parent, so the caller must add its root to a container. A null or ""
     * value shows "-", while "RSA" shows unchanged.
     */
    private fun getDetailItemBinder(@StringRes labelRes: Int, value: String?): DetailItemBinding {
        val binder = DetailItemBinding.inflate(layoutInflater)
        binder.label.text = getString(labelRes)
        val value = if (!value.isNullOrEmpty()) value else placeholderText
        binder.value.text = value
        return binder
    }
}
