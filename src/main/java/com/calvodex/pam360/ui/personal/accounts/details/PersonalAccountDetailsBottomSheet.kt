/*
 * Shows one personal account's fields in a bottom sheet, inflating a row for each DetailItem with
 * handling for masked passwords, links, TOTP and copying. Loading is started in onCreate through
 * the activity-scoped view model's scope. It runs again after a non-null result from the QR
 * launcher or an add-account fragment result. Rows are rebuilt on every accountLiveData emission.
 * Network and error emissions close the current dialog, and the TOTP reveal flag is kept across
 * recreation through the saved bundle.
 */
package com.calvodex.pam360.ui.personal.accounts.details

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.PersonalFieldType
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.util.TotpUtil
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mc.ResultContract
import app.util2.ProductVersionCompat
import oc.setLinkText
import oc.unsubscribe
import sa.DetailItem
import ua.BottomSheetPersonalAccountDetailsBinding
import ua.DetailItemBinding

@AndroidEntryPoint
class PersonalAccountDetailsBottomSheet : Hilt_PersonalAccountDetailsBottomSheet() {

    @Inject
    lateinit var loginPreferences: LoginPreferences

    @Inject
    lateinit var productVersionCompat: ProductVersionCompat

    companion object {
        const val DEFAULT_FLAG = 0
    }

    private lateinit var binding: BottomSheetPersonalAccountDetailsBinding

    private lateinit var accountCategoryId: String
    private lateinit var accountId: String
    private lateinit var categoryType: String
    private var isAdvanceSearch: Boolean = false
    private var totpDetailItem: DetailItemBinding? = null
    private var isTotpShown: Boolean = false
    private var totpJob: Job? = null
    private var isOtpRefreshing: Boolean = false

    // Dismisses the dialog that is showing before another one takes its place
    private var dialog: AlertDialog? = null
        set(value) {
            // Assigning null therefore closes any open dialog, which the network and error
            // observers rely on.
            if (field?.isShowing == true) {
                field?.dismiss()
            }
            field = value
        }
    private var isWebAccount: Boolean = false
    private var isTotpConfigured = false
    private var totpAlgorithm: TotpUtil.Algorithm = TotpUtil.Algorithm.SHA256
    private var totpPeriod = 30
    private var totpDigits = 6
    /**
     * This is the text revealed by the TOTP toggle; it stays empty until assigned.
     */
    private var totpValue = ""
    /**
     * Mirrors the most recent accountLiveData emission.
     */
    private val detailItems = ArrayList<DetailItem>()
    private var viewModelJob: Job? = null

    /**
     * Scoped to the activity, so launches in its viewModelScope outlive this sheet and end only
     * when the view model is cleared.
     */
    private val viewModel by activityViewModels<PersonalAccountDetailViewModel>()

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    private val activityResultLauncher =
        registerForActivityResult(ResultContract()) { result ->
            if (result != null) {
                viewModel.viewModelScope.launch {
                    loadAccountDetails(viewModel, isAdvanceSearch, accountId)
                }
            }
        }

    private val maskedTextSetter: (DetailItemBinding, Boolean, SpannableStringBuilder) -> Unit =
        { itemBinding, _, text ->
            itemBinding.valueText.text = text
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!viewModel.isLoading) {
            dismiss()
        }
        if (savedInstanceState != null) {
            isTotpShown = savedInstanceState.getBoolean("is_totp_shown", false)
        }
        // requireArguments throws when no bundle was set, and the !! calls throw if the category
        // id or account id is missing. The category type falls back to "".
        with(requireArguments()) {
            accountCategoryId = getString("account_category_id")!!
            categoryType = getString("account_category_type", "")
            accountId = getString("account_details_raw")!!
            isAdvanceSearch = getBoolean("is_advance_search", false)
        }
        isWebAccount = categoryType.contains("Web Accounts")
        // Copies the values into locals so the coroutine captures the values read here.
        val id = accountId
        val advanceSearch = isAdvanceSearch
        viewModel.viewModelScope.launch {
            loadAccountDetails(viewModel, advanceSearch, id)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = BottomSheetPersonalAccountDetailsBinding.inflate(
            inflater, container, false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewModel) {
            // Any state other than LOADING closes the current dialog.
            networkStateLiveData.observe(viewLifecycleOwner) { state ->
                if (state != NetworkState.LOADING) {
                    dialog = null
                }
            }
            accountLiveData.observe(viewLifecycleOwner) { details ->
                detailItems.clear()
                detailItems.addAll(details)
                // Every emission rebuilds all rows from scratch rather than updating them in
                // place.
                binding.detailsContainer.removeAllViews()
                details.forEach { detail ->
                    binding.detailsContainer.addView(getDetailView(detail))
                }
            }
            errorLiveData.observe(viewLifecycleOwner) { exception ->
                if (exception != null) {
                    // postValue delivers NOTHING later on the main thread, and the network
                    // observer then also clears the dialog.
                    networkStateLiveData.postValue(NetworkState.NOTHING)
                    dialog = null
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.accountLiveData.unsubscribe()
    }

    override fun onPause() {
        super.onPause()
        totpJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Tied to viewLifecycleOwner, so the listener is dropped with the view. Registering again
        // on each resume under the same key replaces the earlier listener.
        parentFragmentManager.setFragmentResultListener(
            "personal_add_account_fragment_add_request_key",
            viewLifecycleOwner
        ) { _, _ ->
            isTotpShown = false
            viewModel.viewModelScope.launch {
                loadAccountDetails(viewModel, isAdvanceSearch, accountId)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in onCreate so a revealed TOTP row is revealed again after recreation.
        outState.putBoolean("is_totp_shown", isTotpShown)
        super.onSaveInstanceState(outState)
    }

    private fun getDetailView(detail: DetailItem): View {
        val detailItemBinding = DetailItemBinding.inflate(
            layoutInflater, binding.detailsContainer, false
        )
        detailItemBinding.labelText.text = detail.label
        val type = detail.type
        val valueTextView = detailItemBinding.valueText
        val passwordToggleButton = detailItemBinding.passwordToggleButton
        val value = detail.value
        // An empty value turns off masking and the copy button and shows "-" instead.
        val showValue = value.isNotEmpty()
        when (type) {
            PersonalFieldType.PASSWORD -> {
                if (showValue) {
                    passwordToggleButton.isVisible = true
                    maskedTextSetter(
                        detailItemBinding, false, SpannableStringBuilder("********")
                    )
                    passwordToggleButton.setOnClickListener {
                        // The mask state is read from the displayed text. For a value "abc", the
                        // first click sees "********", so isMasked is true and "abc" is shown; the
                        // next click sees "abc" and masks it again.
                        val isMasked = detailItemBinding.valueText.text.toString() == "********"
                        maskedTextSetter(
                            detailItemBinding,
                            false,
                            SpannableStringBuilder(if (isMasked) value else "********")
                        )
                    }
                } else {
                    valueTextView.text = "-"
                }
            }

            PersonalFieldType.LINK -> {
                if (detail.isLink) {
                    valueTextView.setLinkText(value)
                } else {
                    // Surrounding whitespace is trimmed, and a blank result shows "-".
                    valueTextView.text = value.trim().ifEmpty {
                        "-"
                    }
                }
            }

            PersonalFieldType.TOTP -> {
                // Only one TOTP row reference is kept, so if several TOTP items arrive, the last
                // one built is kept.
                totpDetailItem = detailItemBinding
                // The reveal toggle is visible only when TOTP is configured.
                passwordToggleButton.isVisible = isTotpConfigured
                val qrImageView = detailItemBinding.qrButton
                qrImageView.isVisible = true
                with(detailItemBinding.totpProgress) {
                    isIndeterminate = false
                    setTrackColor(
                        ResourcesCompat.getColor(
                            resources, R.color.dividerColor, null
                        )
                    )
                }
                if (isTotpConfigured) {
                    maskedTextSetter(detailItemBinding, false, SpannableStringBuilder("********"))
                } else {
                    maskedTextSetter(
                        detailItemBinding,
                        true,
                        SpannableStringBuilder(getString(R.string.personal_accounts_detail_bottom_sheet_fragment_totp_configure_value))
                    )
                }
                passwordToggleButton.setOnClickListener {
                    val isMasked = detailItemBinding.valueText.text.toString() == "********"
                    // Records the state after the click: true when the code is now revealed.
                    isTotpShown = isMasked
                    maskedTextSetter(
                        detailItemBinding,
                        false,
                        SpannableStringBuilder(if (isMasked) totpValue else "********")
                    )
                }
                if (isTotpShown) {
                    // Replays the click while rebuilding so a row that was revealed before a
                    // reload or recreation is revealed again.
                    passwordToggleButton.performClick()
                }
                qrImageView.setOnClickListener {
                    // A non-null result from this launch reloads the account details.
                    activityResultLauncher.launch(accountId)
                }
            }

            else -> {
                valueTextView.text = value.trim().ifEmpty {
                    "-"
                }
            }
        }
        val copyButton = detailItemBinding.copyButton
        // Without braces only the visibility depends on this condition. TOTP rows and empty values
        // keep the button hidden, though the listener below is attached to every row.
        if (showValue && type != PersonalFieldType.TOTP)
            copyButton.isVisible = true
        copyButton.setOnClickListener {
            val clipboard = requireContext().getSystemService(ClipboardManager::class.java)
            // Copies the untrimmed value, labelled with the field label, and does nothing if the
            // clipboard service is unavailable.
            clipboard?.setPrimaryClip(ClipData.newPlainText(detail.label, detail.value))
        }
        return detailItemBinding.root
    }
}
