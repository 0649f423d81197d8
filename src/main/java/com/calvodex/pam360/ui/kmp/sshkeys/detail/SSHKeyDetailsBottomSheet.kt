/*
 * Shows one SSH key's details in a bottom-sheet layout, built from a JSON string in the fragment
 * arguments. onCreate parses it into sshKeyDetails, onCreateView sets the title to the key name,
 * and onViewCreated adds one label/value row per field. Because sshKeyDetails is lateinit,
 * onCreate must run before either view callback.
 */
package com.calvodex.pam360.ui.kmp.sshkeys.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup

import androidx.annotation.StringRes

import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.SSHKeyDetail
import com.calvodex.pam360.data.util.GsonUtil
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.certs.loadCertIcon
import ua.BottomSheetDialogKmpDetailBinding
import ua.DetailItemBinding

@AndroidEntryPoint
class SSHKeyDetailsBottomSheet : Hilt_SSHKeyDetailsBottomSheet() {

    @Inject
    lateinit var gsonUtil: GsonUtil

    private lateinit var binding: BottomSheetDialogKmpDetailBinding

    private lateinit var sshKeyDetails: SSHKeyDetail

    /**
     * Shown in place of any null or empty field value.
     */
    private val placeholderText = "-"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments or this key are missing, so callers must pass the SSH key JSON
        // under it.
        val data = requireArguments().getString("arg_ssh_key_detail")!!
        sshKeyDetails = gsonUtil.getGson().fromJson(data, SSHKeyDetail::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BottomSheetDialogKmpDetailBinding.inflate(inflater, container, false).apply {
            title = sshKeyDetails.keyName
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.emptyView.root.visibility = GONE
        // The icon id comes from the key name's hash, so equal names get the same icon id. For
        // example, "a" gives 97L, and negative hashes stay negative.
        binding.avatar.loadCertIcon(sshKeyDetails.keyName.hashCode().toLong(), sshKeyDetails.keyName)
        val keyTypeBinding = getDetailItemBinder(
            R.string.ssh_keys_fragment_detail_key_type_label, sshKeyDetails.keyType
        )
        val keyLengthBinding = getDetailItemBinder(
            R.string.ssh_keys_fragment_detail_key_length_label, sshKeyDetails.keyLength
        )
        val fingerPrintBinding = getDetailItemBinder(
            R.string.ssh_keys_fragment_detail_finger_print_label, sshKeyDetails.fingerPrint
        )
        val createdByBinder = getDetailItemBinder(
            R.string.ssh_keys_fragment_detail_created_by_label, sshKeyDetails.createdBy
        )
        val creationTimeBinding = getDetailItemBinder(
            R.string.ssh_keys_fragment_detail_age_label, sshKeyDetails.creationTime
        )

        // Clears existing children, then adds the five rows in display order.
        binding.container.apply {
            removeAllViews()
            addView(keyTypeBinding.root)
            addView(keyLengthBinding.root)
            addView(fingerPrintBinding.root)
            addView(createdByBinder.root)
            addView(creationTimeBinding.root)
        }
    }

    /**
     * Returns an unattached row whose value falls back to "-" when null or empty.
     */
    private fun getDetailItemBinder(@StringRes labelRes: Int, value: String?): DetailItemBinding {
        val binder = DetailItemBinding.inflate(layoutInflater)
        binder.label.text = getString(labelRes)
        val value = if (!value.isNullOrEmpty()) value else placeholderText
        binder.value.text = value
        return binder
    }
}
