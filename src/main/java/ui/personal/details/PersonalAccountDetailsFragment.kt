/*
 * Shows one personal account's fields in a bottom sheet. onCreate reads the arguments and asks the
 * view model to fetch the account. onViewCreated observes the details: each emission re-reads the
 * one-time code settings from the raw JSON and rebuilds every row. createDetailItemView picks a
 * layout by the field type's ordinal: the code row, masked values with a reveal toggle, and plain
 * text or a link. Revealing the code goes through ClickDispatcher. isTotpShown survives recreation
 * through saved state and replays that reveal, and the refresh job stored in totpRefreshJob is
 * cancelled only in onDestroy.
 */
package ui.personal.details

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import app.util2.SecurityHelper
import app.util2.resetLiveData
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.PersonalFieldType
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.util.TotpUtil.Algorithm
import dagger.hilt.android.AndroidEntryPoint
import databinding.BottomSheetPersonalAccountDetailsBinding
import detailbinding.LayoutDetailItemBinding
import extensions.setLink
import fields.PersonalAccountField
import java.util.ArrayList
import javax.inject.Inject
import kotlinx.coroutines.Job
import org.json.JSONObject
import app.ui.dispatch.ClickDispatcher
import app.ui.lambda.SwitchingFunction1
import app.util.AvatarUtils
import com.calvodex.pam360.util.TotpUtil
import app.telnovan.TelnoVanFragment
import com.calvodex.pam360.ui.personal.PersonalActivity

@AndroidEntryPoint
class PersonalAccountDetailsFragment : BaseBottomSheetFragment() {

    private lateinit var binding: BottomSheetPersonalAccountDetailsBinding
    private var collectJob: Job? = null
    private var isTotpRefreshing = false
    private var refreshJob: Job? = null
    @Inject
    lateinit var loginPreferences: LoginPreferences

    @Inject
    lateinit var securityHelper: SecurityHelper
    private lateinit var accountCategoryId: String
    private lateinit var accountId: String
    private lateinit var categoryType: String
    private var isAdvancedSearch: Boolean = false
    /**
     * Set to the code row each time one is built, so it points at the latest row.
     */
    private var totpBinding: LayoutDetailItemBinding? = null
    /**
     * Saved in onSaveInstanceState; when true, building the code row clicks its toggle again.
     */
    var isTotpShown = false
    private var dialog: AlertDialog? = null
    private var isWebAccount = false
    /**
     * Set from the totpDetails observer. It decides whether the code row gets the masked toggle or
     * the prompt to configure.
     */
    private var isPasswordVisible = false
    /**
     * Default one-time password settings: SHA-1, a 30-second period and 6 digits.
     */
    private var totpAlgorithm = Algorithm.SHA1
    private var totpPeriod = 30
    private var totpDigits = 6
    private var totpSecret = ""
    private val detailItems = ArrayList<Any>()
    private val viewModel: PersonalDetailsViewModel by viewModels()
    /**
     * The Activity Result API needs registration before the fragment is created, so this is done
     * as a field initializer. The callback does nothing with the result.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    /**
     * Applies the text; the flag tells the row's toggle whether the value is now shown.
     */
    val maskedTextSetter: (LayoutDetailItemBinding, Boolean, SpannableStringBuilder) -> Unit =
        { itemBinding, visible, text -> itemBinding.valueText.text = text
            itemBinding.passwordToggleButton.showPassword = visible }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestLogin is called, but the rest of onCreate still runs.
        if (!viewModel.isSessionActive)
            requestLogin()
        if (savedInstanceState != null) {
            isTotpShown = savedInstanceState.getBoolean("is_totp_shown", false)
        }
        requireArguments().let {
            // The arguments must hold account_category_id and account_details_raw; the !! throws
            // if either is missing.
            accountCategoryId = it.getString("account_category_id")!!
            categoryType = it.getString("account_category_type", "")
            accountId = it.getString("account_details_raw")!!
            isAdvancedSearch = it.getBoolean("is_advance_search", false)
            // True only for "Web Accounts", in any letter case.
            isWebAccount =
                categoryType.equals("Web Accounts", ignoreCase = true)
        }
        // Fetching here runs once per fragment instance, not again each time the view is rebuilt.
        viewModel.fetchAccountDetails(isAdvancedSearch, accountId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BottomSheetPersonalAccountDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // actionResult is reset as the view goes, before the next view's observer attaches in
        // onViewCreated.
        resetLiveData(viewModel.actionResult)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The refresh job outlives view rebuilds and stops only when the fragment itself is
        // destroyed.
        refreshJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // FragmentManager keeps one listener per key, so registering again on each resume replaces
        // the old one. Tying it to viewLifecycleOwner removes it when the view is destroyed.
        parentFragmentManager.setFragmentResultListener(
            "personal_add_account_fragment_add_request_key",
            viewLifecycleOwner
        ) { _, bundle ->
            // An edit came back: the code is hidden again and the details reload.
            isTotpShown = false
            viewModel.fetchAccountDetails(isAdvancedSearch, accountId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The flag is written before super so it is in the bundle that is saved.
        outState.putBoolean("is_totp_shown", isTotpShown)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.accountDetails.observe(viewLifecycleOwner) { uiState ->
            // The code's settings come with the account; the defaults stand for those it lacks.
            viewModel.rawDetails.value?.let { JSONObject(it) }?.let { raw ->
                totpSecret = raw.optString("TOTP_SECRET")
                // A name that Algorithm.from does not map keeps the current algorithm, and a
                // missing or non-numeric number keeps the current digits or period. Values from an
                // earlier load therefore persist. For example, if raw lacks TOTP_DIGITS after an
                // 8-digit load, 8 stays.
                totpAlgorithm = Algorithm.from(raw.optString("TOTP_ALGORITHM")) ?: totpAlgorithm
                totpDigits = raw.optInt("TOTP_DIGITS", totpDigits)
                totpPeriod = raw.optInt("TOTP_VALIDITY", totpPeriod)
            }
            // Clearing first stops repeated emissions from stacking duplicate rows.
            binding.detailsContainer.removeAllViews()
            uiState.forEach { binding.detailsContainer.addView(createDetailItemView(it)) }
        }

        viewModel.actionResult.observe(viewLifecycleOwner) {
            SwitchingFunction1(17, this, viewModel).invoke(it)
        }

        // Edit: in the personal area, the account opens in the form; the list reloads after a save.
        val accounts = parentFragment as? TelnoVanFragment
        // The button shows only under a TelnoVanFragment, so accounts is non-null whenever it can
        // be clicked.
        binding.editButton.visibility = if (accounts != null) View.VISIBLE else View.GONE
        binding.editButton.setOnClickListener {
            // The click does nothing until the raw details have loaded. The host activity must be
            // a PersonalActivity, or the cast below throws.
            val raw = viewModel.rawDetails.value ?: return@setOnClickListener
            dismiss()
            (requireActivity() as PersonalActivity).showAddAccountFragment(accountCategoryId, accounts!!.viewModel.categoryName, categoryType, null, true, raw)
        }

        viewModel.totpDetails.observe(viewLifecycleOwner) { fieldType ->
            isPasswordVisible = fieldType == PersonalFieldType.TOTP
        }
    }

    private fun createDetailItemView(item: PersonalAccountField): View {
        val itemBinding = LayoutDetailItemBinding.inflate(layoutInflater, binding.detailsContainer, false)
        val title = item.label
        val fieldType = item.type
        val value = item.value

        itemBinding.titleText.text = title
        // The branches key on ordinal positions, so they depend on the declaration order of
        // PersonalFieldType.
        when (fieldType.ordinal) {
            // one-time password field with its QR button and countdown
            4 -> {
                // Kept so the code row can be reached after the loop that builds the rows.
                totpBinding = itemBinding
                itemBinding.passwordToggleButton.visibility =
                    if (isPasswordVisible) View.VISIBLE else View.GONE
                itemBinding.qrButton.visibility = View.VISIBLE
                itemBinding.totpProgress.isIndeterminate = false
                itemBinding.totpProgress.trackColor =
                    resources.getColor(R.color.dividerColor, null)
                // With the flag set, the row shows a mask and a toggle not yet revealed. Otherwise
                // the toggle is hidden and the row shows the configure prompt, flagged as shown.
                if (isPasswordVisible)
                    maskedTextSetter(itemBinding, false, SpannableStringBuilder("********"))
                else
                    maskedTextSetter(
                        itemBinding,
                        true,
                        SpannableStringBuilder(getString(R.string.personal_accounts_detail_bottom_sheet_fragment_totp_configure_value))
                    )
                itemBinding.passwordToggleButton.setOnClickListener {
                    ClickDispatcher(ClickDispatcher.KIND_TOTP_REVEAL, itemBinding, this).onClick(it)
                }
                // Replays the reveal after recreation, since isTotpShown came from saved state.
                if (isTotpShown)
                    itemBinding.passwordToggleButton.performClick()
                itemBinding.qrButton.setOnClickListener {
                }
            }
            // masked value with a reveal toggle
            2 -> {
                // An empty value gets "-" and no toggle.
                if (value.isNotEmpty()) {
                    itemBinding.passwordToggleButton.visibility = View.VISIBLE
                    maskedTextSetter(
                        itemBinding,
                        false,
                        SpannableStringBuilder("********")
                    )
                    itemBinding.passwordToggleButton.setOnClickListener {
                        // Each click swaps between the mask and the value.
                        val masked = !itemBinding.passwordToggleButton.showPassword
                        maskedTextSetter(itemBinding, masked, SpannableStringBuilder(if (masked) value else "********"))
                    }
                } else {
                    itemBinding.valueText.text = "-"
                }
            }
            // plain value, optionally shown as a link
            0 -> {
                if (item.isLink)
                    itemBinding.valueText.setLink(value)
                else
                    (value.trimStart()).let {
                        itemBinding.valueText.text = it.ifEmpty { "-" }
                    }
            }
            else -> {
                (value.trimStart()).let {
                    itemBinding.valueText.text = it.ifEmpty { "-" }
                }
            }
        }
        // The copy button shows only for non-empty fields that are not the code. The listener is
        // set anyway and copies the untrimmed value.
        if (value.isNotEmpty() && fieldType != PersonalFieldType.TOTP) {
            itemBinding.copyButton.visibility = View.VISIBLE
        }
        itemBinding.copyButton.setOnClickListener {
            AvatarUtils.copyToClipboard(requireContext(), title, value)
        }

        return itemBinding.root
    }

    /** The account's TOTP code now, with the ring counting down the code's period; shown on [holder]. */
    fun populateTOTP(holder: LayoutDetailItemBinding) {
        // A single timestamp feeds both the code and the ring, so they agree on the current
        // window.
        val now = System.currentTimeMillis()
        val code = TotpUtil.generate(totpSecret, totpAlgorithm, totpDigits, totpPeriod, now)
        maskedTextSetter(holder, true, SpannableStringBuilder(code))
        holder.totpProgress.max = totpPeriod
        // The ring shows the seconds left in the window, from the period down to 1. With a period
        // of 30 and now = 1_000_045_000 ms, 1_000_045 % 30 = 25, so progress is 5.
        holder.totpProgress.progress = totpPeriod - ((now / 1000) % totpPeriod).toInt()
    }

    /** The running TOTP refresh, under the name that its reveal sets. */
    var totpRefreshJob: Job?
        get() = refreshJob
        set(value) {
            refreshJob = value
        }

    /** Forgets the tracked dialog. */
    fun clearDialog() {
        // The dialog is only forgotten, not dismissed.
        dialog = null
    }

    /**
     * A tracked dialog still showing is dismissed before the new one is stored, so at most one
     * tracked dialog stays on screen.
     */
    fun replaceDialog(newDialog: AlertDialog) {
        val oldDialog = dialog
        if (oldDialog != null && oldDialog.isShowing) {
            oldDialog.dismiss()
        }
        this.dialog = newDialog
    }

}
