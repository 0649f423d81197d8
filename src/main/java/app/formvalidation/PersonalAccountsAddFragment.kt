/*
 * Builds and runs a form for adding or editing an account in one category. It reads the category
 * and the mode from its arguments. It observes four LiveData streams from PersonalViewModel:
 * category fields, account fields, the save result and the password check result. Handler objects
 * receive these and build the field views. Each field's value, selected policy, show-password flag
 * and check flag is kept in the view model, so it outlives a rebuilt view. Field views carry their
 * field name as a tag, which lets spinner answers find them again, and back presses lead to a
 * discard prompt while saving goes through the overlay in toggleDialogVisibility.
 */
package app.formvalidation

import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.inSpans
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import com.calvodex.pam360.preferences.GeneralSettingsPreference
import com.calvodex.pam360.databinding.FragmentPersonalAccountsAddBinding
import com.calvodex.pam360.databinding.PasswordViewItemBinding
import com.calvodex.pam360.feature.common.view.MultiTypeTextInput
import com.memobile.views.ChipsView
import app.animation.ViewAnimationListener
import app.callbacks.DismissCallback
import app.compat.ProductVersionCompatImpl
import app.dialog.AlertDialogCallback
import app.dialog.AlertDialogHelper
import app.navigation.BackPressedCallback
import app.telnovan.FunctionObserverAdapter
import app.preferences.AppPreference
import app.spinner.SpinnerSelectionListener
import app.strength.RGB
import app.util.crossfadeWith
import app.util.setLabelVisible
import app.util.setUpWithTextWatcher
import app.util2.ProductVersionCompat
import app.util2.dpToPx
import app.login.ui.BaseFragment
import app.ui.dispatch.ClickDispatcher
import app.ui.lambda.SwitchingFunction1
import app.certs.DialogCancelListener
import app.listeners.PasswordActionListener
import app.listeners.FieldRevealListener
import app.tasks2.TaskRunner

class PersonalAccountsAddFragment : BaseFragment(2), AlertDialogCallback, SpinnerSelectionListener {

    /**
     * Set in onAttach, like the other lateinit settings, so reading it before the fragment is
     * attached throws UninitializedPropertyAccessException.
     */
    lateinit var appPreference: AppPreference

    /**
     * Both values come from the arguments with !!, so a missing category_name or category_id
     * throws in onCreate.
     */
    lateinit var categoryName: String
    lateinit var categoryId: String
    /**
     * While false, updateTotpStatus returns at once and leaves the TOTP card as the layout defines
     * it.
     */
    var isTotpConfigured = false
    var isEditMode = false

    val viewModel by viewModels<PersonalViewModel>()

    /**
     * Saved in the instance state, so a recreated view can reopen the prompt in onViewCreated;
     * once true, onBackPressed returns false instead of prompting again.
     */
    var backPressPromptShown = false

    var isFormLoaded = false

    lateinit var binding: FragmentPersonalAccountsAddBinding

    lateinit var productVersionCompat: ProductVersionCompat

    /**
     * Kept as a property initializer because activity result launchers must be registered before
     * the fragment reaches STARTED.
     */
    val activityResultLauncher = registerForActivityResult(
        TotpConfigurationContract(),
        PersonalAccountCallbacks(this)
    )
    /**
     * A single delegate instance is handed to every field view that createFieldView builds.
     */
    val endIconClickDelegate = EndIconClickDelegate(this)
    /**
     * Holds text typed after the last chip; it is restored in onCreate and stays empty when
     * nothing was saved.
     */
    var trailingText = ""

    lateinit var generalSettingsPreference: GeneralSettingsPreference

    /** The organisation's settings, under the name that the form's listeners read. */
    val generalSettingsPreferences: GeneralSettingsPreference get() = generalSettingsPreference

    /** True from a done until the password checks have answered: a passed check submits again. */
    var isFirstLoad = false

    /** The settings and the server's build, from the app's component (what Hilt would inject). */
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        val component = di.HiltComponentHolder.of(context)
        appPreference = component.settingsPreferencesProvider.get()
        productVersionCompat = component.productVersionCompatProvider.get()
        generalSettingsPreference = component.generalSettingsPreferenceProvider.get()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedElementEnterTransition = TransitionInflater.from(
            requireContext()
        ).inflateTransition(android.R.transition.move)
        // requireArguments throws when the fragment has no arguments; a missing edit_mode key
        // reads as false, so add mode is the default.
        requireArguments().let {
            categoryName = it.getString("category_name")!!
            categoryId = it.getString("category_id")!!
            isTotpConfigured = it.getBoolean("is_totp_configured", false)
            if (it.getBoolean("edit_mode"))
                isEditMode = true
        }
        // Null on first creation, so only a recreated fragment gets its prompt flag and trailing
        // text back.
        savedInstanceState?.let {
            backPressPromptShown =
                it.getBoolean("saved_state_back_press_prompt_shown", false)
            trailingText = it.getString("trailing_text", "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPersonalAccountsAddBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A non-empty container's last child must contain R.id.tagsView.
        // An empty container saves no trailing text.
        val containerView = binding.container
        // Only the container's last child is searched; when the container is empty lastOrNull
        // gives null and no text is saved.
        val lastChild =
            (containerView.children.lastOrNull())?.findViewById<ChipsView>(R.id.tagsView)
        // Text typed after the last chip has not become a chip yet
        if (lastChild != null && lastChild.chipsEndIndex != lastChild.length())
            outState.putString("trailing_text", lastChild.trailingText)
        // Always written, so the prompt state survives even when no trailing text was saved.
        outState.putBoolean("saved_state_back_press_prompt_shown", backPressPromptShown)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.title.text = getString(
            if (isEditMode) R.string.personal_accounts_add_fragment_edit_title
            else R.string.personal_accounts_add_fragment_title,
            categoryName
        )
        // Only the inner views of the validation overlay are made visible here; its root keeps its
        // own visibility, which the discard check below reads.
        with(binding.validationDialog) {
            dimmer.visibility = View.VISIBLE
            dialogViewStatus.visibility = View.VISIBLE
            dialogView.visibility = View.VISIBLE
            dialogViewLoader.visibility = View.VISIBLE
            dialogViewStatus.text = getString(R.string.personal_accounts_add_password_validation_message)
            dimmer.setOnTouchListener(VisibleViewTouchListener(0))
        }
        binding.loadingDialog.dialogViewStatus.text = getString(
            if (isEditMode) {
                R.string.personal_accounts_edit_loading_message
            } else {
                R.string.personal_accounts_add_loading_message
            }
        )
        // All four click listeners take this fragment plus an integer: 0 for back, 1 for TOTP
        // remove, 2 for TOTP configure and 3 for done.
        binding.backBtn.setOnClickListener(SubmitClickListener(this, 0))
        binding.swipeRefreshLayout.setOnRefreshListener(PersonalAccountCallbacks(this))
        binding.loadingDialog.dimmer.setOnTouchListener(
            VisibleViewTouchListener(1)
        )
        binding.doneBtn.setOnClickListener(SubmitClickListener(this, 3))
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // added again with the next view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressedCallback(1, this))
        // Every observer is bound to the view lifecycle and is therefore re-registered each time
        // the view is created; each adapter wraps a handler with the same constant 22.
        val observerAdapter = FunctionObserverAdapter(22, TelnoVanFieldsBinder(this, 0))
        viewModel.categoryFieldsState.observe(viewLifecycleOwner, observerAdapter)
        val observerAdapter1 = FunctionObserverAdapter(22, TelnoVanFieldsBinder(this, 1))
        viewModel.accountFieldsState.observe(viewLifecycleOwner, observerAdapter1)
        val observerAdapter2 = FunctionObserverAdapter(22, PersonalAddAccountStateHandler(this, viewModel, 0))
        viewModel.saveAccountState.observe(viewLifecycleOwner, observerAdapter2)
        val observerAdapter3 = FunctionObserverAdapter(22, PersonalAddAccountStateHandler(this, viewModel, 1))
        viewModel.passwordValidationState.observe(viewLifecycleOwner, observerAdapter3)
        // After recreation with the prompt open, it is reopened only if neither the loading dimmer
        // nor the validation overlay is visible, so it never covers a running save or check.
        if (backPressPromptShown && !(binding.loadingDialog.dimmer.isVisible || binding.validationDialog.root.isVisible)) {
            showDiscardChangesDialog()
        }
    }

    /**
     * requestCode is a field tag. Keys already in selectedPolicies, such as "password_PASSWORD",
     * update the policy and the matching edit text; any other key becomes a field value on a
     * direct child of the container.
     */
    override fun setFieldValue(
        position: Int,
        spinnerText: String,
        requestCode: String
    ) {
        if (viewModel.selectedPolicies.containsKey(requestCode)) {
            viewModel.selectedPolicies[requestCode] = spinnerText
            // findViewWithTag searches the whole tree, which is needed because the policy field
            // sits inside a password row rather than directly in the container.
            binding.container.findViewWithTag<TextInputEditText>(requestCode).setText(spinnerText)
        } else {
            viewModel.fieldValues[requestCode] = spinnerText
            val containerView = binding.container
            (containerView.children.firstOrNull { it.tag == requestCode } as MultiTypeTextInput)
                .setText(spinnerText)
        }
    }

    override fun onItemSelected(position: Int, spinnerText: String, requestCode: String) = setFieldValue(position, spinnerText, requestCode)

    /** The form's saving overlay, shown. */
    fun toggleDialogVisibility() = toggleDialogVisibility(this)

    /**
     * The first back press shows the prompt and consumes the event; once the prompt has been
     * shown, false lets the dispatcher pass the press on.
     */
    override fun onBackPressed(): Boolean {
        return if (!backPressPromptShown) {
            showDiscardChangesDialog()
            true
        } else false
    }

    /**
     * matches needs the whole name, so in category "4" the names PHONENUMBER and TYPE qualify,
     * while PHONENUMBER2 does not.
     */
    fun isPhoneNumberField(defaultField: TelnoVanDefaultField) =
        categoryId == "4" &&
                phoneOrTypePattern.matches(defaultField.name)

    fun createFieldView(
        label: String,
        hasPasswordView: Boolean,
        hasNumericView: Boolean,
        hasDateView: Boolean,
        hasExtraTopPadding: Boolean,
        fieldName: String
    ): MultiTypeTextInput {
        // Every field gets 8dp of bottom padding; the top gets 8dp only when hasExtraTopPadding is
        // set.
        return MultiTypeTextInput(requireContext()).apply {
            setPaddingRelative(
                0,
                if (hasExtraTopPadding) requireContext().dpToPx(8).toInt() else 0,
                0,
                requireContext().dpToPx(8).toInt()
            )
            setLabel(label)
            // The cast requires the injected compat object to be ProductVersionCompatImpl; where
            // password views are unsupported, hasPasswordView is ignored.
            if (!(productVersionCompat as ProductVersionCompatImpl).isPasswordViewUnsupported()) {
                setPasswordView(hasPasswordView)
            }
            setNumericView(hasNumericView)
            setDateView(hasDateView)
            setEndIconClickDelegate(endIconClickDelegate)
            // The tag is the field name that setFieldValue looks up to put a spinner choice into
            // this view.
            tag = fieldName
        }
    }

    /**
     * Per-field state lives in the view model under fieldName, while the policy is keyed
     * "password_" plus fieldName, so a rebuilt row gets back its text, policy and reveal state.
     */
    fun createPasswordViewItem(
        label: String?,
        fieldName: String,
        css: String?,
        showFieldLabel: Boolean
    ): View {
        return PasswordViewItemBinding.inflate(
            LayoutInflater.from(context),
            null,
            false
        ).apply itemBinding@{
            customPasswordLayout.hint = label
            // The action runs once now to set the initial state and is then handed to the text
            // watcher.
            val refreshAction = RGB(21, css, this)
            refreshAction.invoke()

            val passwordFieldName = "password_$fieldName"
            passwordPolicyType.tag = passwordFieldName

            customPasswordLayout.setLabelVisible(showFieldLabel)

            viewModel.apply {
                // Reset every time the row is built, so a rebuilt row must pass its password check
                // again.
                passwordCheckStates[fieldName] = false

                // Only the first build sets a default, so a reveal the user chose survives
                // rebuilds.
                if (!showPasswordStates.containsKey(fieldName)) {
                    showPasswordStates[fieldName] = false
                }
                ivPassword.setShowPassword(showPasswordStates[fieldName] == true)

                // The first policy with defaultPolicy set is taken; if none has it, !! throws.
                if (!selectedPolicies.containsKey(passwordFieldName)) {
                    selectedPolicies[passwordFieldName] = passwordPolicies.find {
                        it.defaultPolicy
                    }!!.policyName
                }
                passwordPolicyType.setText(selectedPolicies[passwordFieldName])

                // A field with no stored value starts empty.
                edtPassword.setText(fieldValues[fieldName] ?: "")

                edtPassword.setUpWithTextWatcher(
                    BasicFieldWatcher(
                        this@itemBinding,
                        refreshAction,
                        this,
                        fieldName,
                        edtPassword
                    )
                )

                edtPassword.onFocusChangeListener = PasswordPolicyFocusListener(
                    this@PersonalAccountsAddFragment,
                    this@itemBinding,
                    this,
                    fieldName
                )

                // The input type follows the stored flag, so the text starts visible or masked to
                // match the eye icon set above.
                if (showPasswordStates[fieldName] == true) {
                    edtPassword.inputType =
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                } else {
                    edtPassword.inputType =
                        InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                }

                ivPassword.setOnClickListener(
                    PasswordActionListener(
                        this,
                        fieldName,
                        this@itemBinding,
                        3
                    )
                )
                passwordPolicyType.setOnClickListener(
                    FieldRevealListener(
                        1,
                        this@PersonalAccountsAddFragment,
                        this@itemBinding,
                        this,
                        passwordFieldName
                    )
                )

                passwordPolicyType.addTextChangedListener(
                    PasswordPolicyTextWatcher(
                        this@PersonalAccountsAddFragment,
                        this@itemBinding,
                        this,
                        fieldName
                    )
                )
                ivPolicy.setOnClickListener(
                    ClickDispatcher(
                        23,
                        this,
                        passwordFieldName
                    )
                )
                // Each built row adds its own observer to the shared passwordResult, tied to the
                // view lifecycle; the row's policy key is passed so the switching function can
                // tell which row a result is for.
                passwordResult.observe(
                    viewLifecycleOwner,
                    FunctionObserverAdapter(
                        22,
                        SwitchingFunction1(7, passwordFieldName, this@itemBinding)
                    )
                )
            }
        }.root
    }

    /**
     * When TOTP is on, the status uses the approve colour, the remove button shows and the button
     * reads reconfigure. When off, it uses the reject colour, remove is hidden and the button
     * reads configure. The card is shown in both cases.
     */
    fun updateTotpStatus() {
        if (!isTotpConfigured)
            return
        if (viewModel.isTotpEnabled) {
            with(binding.totpStatus) {
                text = SpannableStringBuilder().apply {
                    val color = ResourcesCompat.getColor(
                        this@PersonalAccountsAddFragment.resources,
                        R.color.requestApproveTextColor,
                        null
                    )
                    inSpans(ForegroundColorSpan(color)) {
                        append(getString(R.string.personal_accounts_add_fragment_totp_configured_status_text))
                    }
                }
            }
            binding.totpRemoveBtn.visibility = View.VISIBLE
            binding.totpConfigureBtn.text = getString(R.string.reconfigure_btn_text)
        } else {
            with(binding.totpStatus) {
                text = SpannableStringBuilder().apply {
                    val color = ResourcesCompat.getColor(
                        this@PersonalAccountsAddFragment.resources,
                        R.color.requestRejectTextColor,
                        null
                    )
                    inSpans(ForegroundColorSpan(color)) {
                        append(getString(R.string.not_configured_indication_message))
                    }
                }
            }
            binding.totpRemoveBtn.visibility = View.GONE
            binding.totpConfigureBtn.text = getString(R.string.configure_btn_text)
        }
        with(binding.totpCard) {
            visibility = View.VISIBLE
            // The click listeners are attached again on every call, replacing the earlier ones.
            binding.totpRemoveBtn.setOnClickListener(
                SubmitClickListener(
                    this@PersonalAccountsAddFragment,
                    1
                )
            )
            binding.totpConfigureBtn.setOnClickListener(
                SubmitClickListener(
                    this@PersonalAccountsAddFragment,
                    2
                )
            )
        }
    }

    fun showDiscardChangesDialog() {
        // Set before the dialog opens, so a save during the prompt records it and the prompt can
        // be reopened after recreation.
        backPressPromptShown = true
        AlertDialogHelper.showConfirmation(
            context = requireContext(),
            description = getString(R.string.discard_changes_confirmation_prompt_message),
            cancelText = getString(R.string.common_button_text_cancel),
            confirmText = getString(R.string.discard_button_text),
            onCancel = DialogButtonListener(this, 1),
            onConfirm = DialogButtonListener(this, 2),
            onCancelListener = DialogCancelListener(this, 6),
            onDismiss = DismissCallback(this, 6)
        )
    }

    companion object {

        /**
         * Matching is case-sensitive against upper-case field names, with a word boundary after
         * each alternative.
         */
        val sensitiveFieldPattern =
            "(SERVICENAME|SERVICEURL|LOGINNAME|PASSWORD|BANKNAME|ACCOUNTNUMBER|BRANCH|BANKCONTACT|PHONENUMBER|TYPE|CARDNAME|CARDNUMBER|KEYCODE|CONTACTNAME|EMAIL)\\b"
                .toRegex()

        /** Shows the saving overlay, then saves ([onComplete]). */
        fun submitForm(fragment: PersonalAccountsAddFragment, onComplete: TaskRunner, mode: Int) = toggleDialogVisibility(fragment, onComplete)

        /** The fields that must be filled when the server doesn't say: an account's name. */
        val mandatoryFieldRegex = "(ACCOUNTNAME)\\b".toRegex()

        /**
         * Used with matches in isPhoneNumberField, where the boundary is satisfied at the end of
         * the name.
         */
        val phoneOrTypePattern =
            "(PHONENUMBER|TYPE)\\b".toRegex()

        val emailPattern =
            "^([a-zA-Z0-9_.\\-\\\\+]'*)+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+".toRegex()

        /**
         * Both branches show the loading dimmer and hide the done button. Only the show branch
         * crossfades and animates the overlay, handing onComplete, which may be null, to the
         * animation listener; the other branch shows the loader and status at once.
         */
        fun toggleDialogVisibility(
            fragment: PersonalAccountsAddFragment, onComplete: TaskRunner? = null, show: Boolean = true
        ) {
            if (show) {
                fragment.binding.loadingDialog.dialogView.crossfadeWith(fragment.binding.doneBtn)
                fragment.binding.loadingDialog.dimmer.visibility = View.VISIBLE
                fragment.binding.doneBtn.visibility = View.INVISIBLE
                val overlayLayout = fragment.binding.loadingDialog.dialogView
                // Resets the overlay's translation and horizontal scale; scaleY is left as it was.
                overlayLayout.animate()
                    .translationX(0f)
                    .translationY(0f)
                    .scaleX(1f)
                    .setListener(ViewAnimationListener(1, fragment, onComplete))
                    .start()
            } else {
                with(fragment.binding) {
                    loadingDialog.dimmer.visibility = View.VISIBLE
                    doneBtn.visibility = View.INVISIBLE
                    loadingDialog.dialogViewLoader.visibility = View.VISIBLE
                    loadingDialog.dialogViewStatus.visibility = View.VISIBLE
                }
            }
        }
    }
}
