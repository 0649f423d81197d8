/*
 * Shows the personal categories as a paged list with a load-state footer, and lets the user
 * search, pull to refresh and open a category. Every view update comes from observing the view
 * model's LiveData, all derived from one paging state, and the fragment only sends back search
 * visibility and reload or refresh requests. Opening a category swaps this fragment for a
 * TelnoVanFragment in the same container. After wiring the views, onViewCreated may show a
 * one-time prompt to enable swift login, and otherwise enables it at once when the available mode
 * is fingerprint.
 */
package app.personal.categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import app.telnovan.TelnoVanFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.footer.FooterAdapter
import app.telnovan.CountPromptProvider
import app.auth.SecondaryAuthMode
import com.calvodex.pam360.R
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.util.SwiftLogin
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.PersonalPreferences
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentPersonalCategoriesBinding
import extensions.setEndDrawableClickListener
import extensions.withLoadStateFooter
import files.FileUtil
import javax.inject.Inject
import network.NetworkUtil
import security.SwiftLoginCompat
import app.spinner.SpinnerSelectionListener
import ui.OnBackPressedListener
import ui.showAlertDialog
import app.util2.ProductVersionCompat
import utils.availableSwiftLogins
import app.util2.clearText
import utils.convertToSecondaryAuthMode
import app.util2.dpToPx
import widget.CheckBoxView

@AndroidEntryPoint
class PersonalCategoriesFragment : Hilt_PersonalCategoriesFragment(), OnBackPressedListener, SpinnerSelectionListener {

    @Inject
    lateinit var networkUtil: NetworkUtil
    @Inject
    lateinit var fileUtil: FileUtil
    @Inject
    lateinit var appDatabase: AppDatabase

    @Inject
    lateinit var appInMemoryDatabase: AppInMemoryDatabase

    @Inject
    lateinit var personalPreferences: PersonalPreferences

    @Inject
    lateinit var loginPreferences: LoginPreferences

    @Inject
    lateinit var swiftLoginCompat: SwiftLoginCompat

    @Inject
    lateinit var productVersionCompat: ProductVersionCompat

    /**
     * Scoped to this fragment, so the loaded paging state survives configuration changes but not
     * the fragment itself.
     */
    val viewModel: PersonalCategoriesViewModel by viewModels()

    /** The stores, under the names that the footer's count reads. */
    val database: AppDatabase get() = appDatabase
    val inMemoryDatabase: AppInMemoryDatabase get() = appInMemoryDatabase

    private lateinit var binding: FragmentPersonalCategoriesBinding
    private lateinit var personalCategoriesAdapter: PersonalCategoriesAdapter
    private lateinit var footerAdapter: FooterAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the binding is kept so onViewCreated, the
        // listeners and updateEmptyState can reach the views.
        binding = FragmentPersonalCategoriesBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only flips the flag; the isSearchVisible observer below does the actual swap of search
        // field and icon.
        binding.searchIcon.setOnClickListener {
            viewModel.isSearchVisible.value = true
        }

        binding.lockIcon!!.apply {
            // Shown only while a personal passphrase is needed; tapping clears the stored
            // passphrase.
            isVisible = personalPreferences.isPersonalPassphraseNeeded
            setOnClickListener {
                personalPreferences.clearPersonalPassphrase()
            }
        }

        // Closing search resets the flag, empties the field and rebuilds the list through
        // loadCategories, the same steps onBackPressed takes.
        binding.cancelSearch.setOnClickListener {
            viewModel.isSearchVisible.value = false
            binding.searchField.clearText()
            viewModel.loadCategories()
        }
        // Pull-to-refresh goes through handleBack, which either refreshes the current boundary
        // callback or rebuilds the paging state; the spinner is stopped by the titleLiveData
        // observer below.
        binding.swipeRefreshLayout.setOnRefreshListener {
            viewModel.handleBack()
        }

        binding.searchField.setEndDrawableClickListener(
            ResourcesCompat.getDrawable(resources, R.drawable.ic_close, null)
        ) {
            // The close drawable only clears the text; the search field stays open.
            binding.searchField.clearText()
        }

        personalCategoriesAdapter = PersonalCategoriesAdapter(
            networkUtil, ::openCategoryAccounts, fileUtil
        ).apply {
            // Offline mode is read once here, so the adapter keeps that value until the view is
            // created again.
            offlineMode = viewModel.offlineModeDelegate.settingsPreferences.offlineMode
        }
        footerAdapter = CountPromptProvider(11, this)

        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(requireContext())
            // withLoadStateFooter chains the footer after the category adapter, so both render in
            // one RecyclerView.
            adapter = personalCategoriesAdapter.withLoadStateFooter(footerAdapter)
        }
        with(viewModel) {
            // Field and icon are always opposite: search open shows the field and hides the icon.
            isSearchVisible.observe(viewLifecycleOwner) { visible ->
                binding.searchField.isVisible = visible
                binding.searchIcon.isVisible = !visible
            }
            // Each new paging state brings a new paged list, which replaces the one shown.
            categoryLiveData.observe(viewLifecycleOwner) { categories ->
                personalCategoriesAdapter.submitList(categories)
            }
            // titleLiveData carries the boundary callback's network state; any emission, whatever
            // its value, ends the pull-to-refresh spinner.
            titleLiveData.observe(viewLifecycleOwner) {
                binding.swipeRefreshLayout.isRefreshing = false
            }
            // The empty and error observers drive the same empty layout, so whichever emits last
            // decides its image, message and visibility; a null value counts as hidden.
            emptyStateLiveData.observe(viewLifecycleOwner) { visible ->
                updateEmptyState(
                    R.drawable.ic_no_favorites,
                    getString(R.string.personal_category_empty_message),
                    visible == true
                )
            }
            errorLiveData.observe(viewLifecycleOwner) { visible ->
                updateEmptyState(R.drawable.ic_error, getString(R.string.pam_error_msg), visible == true)
            }
        }

        // The prompt needs all five: no swift login mode chosen yet, the prompt neither disabled
        // nor already shown, a personal passphrase required, and offline mode off.
        if (swiftLoginCompat.getAvailableSwiftLogin(true) == SecondaryAuthMode.NO_SECONDARY_AUTH_MODE_SELECTED && !personalPreferences.isSwiftLoginEnablePromptDisabled && !personalPreferences.isSwiftLoginEnablePromptShown && personalPreferences.isPersonalPassphraseNeeded && viewModel.offlineModeDelegate.settingsPreferences.offlineMode.not()) {
            //only show for non-secure devices
            if (productVersionCompat.isPam360NotSecurePackageType()) {
                // Checkbox through which the user opts out of seeing this prompt again.
                val tv = CheckBoxView(requireContext(), null)
                tv.setText(R.string.dialog_do_not_show_message)

                // A fresh vertical layout padded 16 dp on every side wraps the checkbox so it sits
                // inside the dialog's content area.
                val checkBoxLayout = LinearLayout(requireContext()).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(
                        dpToPx(context, 16).toInt(),
                        dpToPx(context, 16).toInt(),
                        dpToPx(context, 16).toInt(),
                        dpToPx(context, 16).toInt()
                    )
                    removeAllViews()
                    addView(tv)
                }

                // Remembers the "do not show again" choice whichever way the dialog is closed
                val saveDoNotShowChoice = {
                    personalPreferences.isSwiftLoginEnablePromptShown = true
                    personalPreferences.isSwiftLoginEnablePromptDisabled = tv.isChecked
                }

                // All three outcomes mark the prompt as shown, so the condition above fails on
                // later visits whatever the checkbox says; only the positive button also enables
                // swift login.
                showAlertDialog(
                    requireContext(),
                    getString(R.string.personal_swift_login_enable_prompt),
                    view = checkBoxLayout,
                    onPositiveClick = {
                        saveDoNotShowChoice()
                        swiftLoginCompat.enableSwiftLogin(null)
                    },
                    onNegativeClick = { saveDoNotShowChoice() },
                    onCancel = { saveDoNotShowChoice() }
                )
                // Returning here skips the fingerprint check below while the dialog is up; when
                // the package check fails, control falls through to that check instead.
                return
            }
        }

        // When fingerprint is the available mode, swift login is enabled straight away without
        // asking.
        if (swiftLoginCompat.getAvailableSwiftLogin(true) == SecondaryAuthMode.FINGERPRINT) {
            swiftLoginCompat.enableSwiftLogin(null)
        }

    }


    private fun openCategoryAccounts(telnoVanDetails: TelnoVanDetails) {
        // The personal area has no navigation graph: the accounts screen replaces this one.
        parentFragmentManager.commit {
            // id is this fragment's own container id, so the accounts screen takes the same slot;
            // the category's name, id, type, icon and default flag travel as its arguments.
            replace(id, TelnoVanFragment().apply {
                arguments = bundleOf("category_name" to telnoVanDetails.name, "category_id" to telnoVanDetails.id, "category_type" to telnoVanDetails.type,
                    "category_icon" to telnoVanDetails.icon, "category_is_default" to telnoVanDetails.isDefault)
            })
            // Added to the back stack so pressing back returns to this list.
            addToBackStack("accounts_fragment")
        }
    }

    /**
     * Returns true only when it consumed the press by closing an open search; false leaves the
     * press to the host.
     */
    override fun onBackPressed(): Boolean {
        if (viewModel.isSearchVisible.value == true) {
            viewModel.isSearchVisible.value = false
            binding.searchField.clearText()
            viewModel.loadCategories()
            return true
        }
        return false
    }

    private fun updateEmptyState(imageResId: Int, message: String, showEmptyState: Boolean) {
        // The search icon stays hidden while the empty state shows or while search is already
        // open.
        binding.searchIcon.isVisible = !showEmptyState && viewModel.isSearchVisible.value != true
        // The list and the empty layout are never visible together.
        binding.recyclerView.isVisible = !showEmptyState
        binding.emptyLayout.root.isVisible = showEmptyState
        // Image and text are set only when showing; hiding leaves the last content in place.
        if (showEmptyState) {
            binding.emptyLayout.emptyImageView.setImageResource(imageResId)
            binding.emptyLayout.emptyTextView.text = message
        }
    }

    override fun onItemSelected(position: Int, spinnerText: String, requestCode: String) {
        // Only the selection tagged with request code "401" is handled; position indexes
        // SwiftLogin.availableSwiftLogins(), so it must lie within that list, and the chosen entry
        // is converted to a secondary auth mode and saved.
        if (requestCode == "401") {
            swiftLoginCompat.updateSwiftLogin(
                SwiftLogin.availableSwiftLogins()[position].convertToSecondaryAuthMode(),
                true
            )
        }
    }
}
