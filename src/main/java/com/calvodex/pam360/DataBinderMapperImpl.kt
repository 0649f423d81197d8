/*
 * Resolves a layout resource id to the binding class that wraps an already-inflated root view of
 * that layout, so data binding can attach typed view fields to that view. getDataBinder is a
 * single when over the layout ids: a listed id builds its binding from the given component and
 * view, and any other id yields null. The multi-root form, the tag lookup and the BR name lookup
 * always answer with nothing. collectDependencies adds the base adapters library's mapper, so a
 * merging mapper can consult it as well as this one.
 */
package com.calvodex.pam360

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import app.login.TermsBottomSheetBinding
import app.login.ui.DuoAuthFragmentBinding
import com.calvodex.pam360.databinding.FragmentPassphraseBinding
import databinding.BottomSheetAdvanceSearchFilterBinding
import databinding.BottomSheetAboutBindingImpl
import databinding.FragmentResourceBinding
import databinding.RecyclerItemResourceBinding
import loginbinding.BottomSheetDomainBinding
import loginbinding.FragmentLoginBinding
import loginbinding.RecyclerItemDomainBinding
import loginbinding.PrivacyPolicyContentBinding
import loginbinding.SamlFragmentBinding
import app.databinding.WebFragmentBinding
import ua.RemoteSessionBinding
import webbinding.WebBinding
import previewbinding.FilePreviewBinding
import app.scanner.FragmentScannerBinding
import totpbinding.ActivityTotpConfigurationBinding
import databinding.FragmentResourceGroupsBinding
import databinding.FragmentAccountsBinding
import databinding.RecyclerItemAccountBinding
import databinding.BottomSheetDialogResourceDetailBinding
import databinding.ActivityResourceGroupsBinding
import databinding.FragmentPasswordRequestTabsBinding
import databinding.LayoutKmpBinding
import databinding.RecyclerItemKmpBinding
import ua.BottomSheetDialogKmpDetailBinding
import ua.DetailItemBinding
import app.databinding.BottomSheetSpinnerBinding
import app.databinding.SpinnerListItemBinding
import app.databinding.BottomSheetNavigationBinding
import databinding.ActivityMainBinding
import app.ui.fields.ActivitySettingsBinding
import app.ui.fields.FragmentSettingsBinding
import databinding.ActivityAccountsBinding
import organizationbinding.OrganizationBinding
import com.calvodex.pam360.databinding.FragmentAdvancedSearchBinding
import app.session2.OrganizationListItemBinding
import kmp.create.FragmentKmpCreateBinding
import ua.ActivityCreateKmpBinding
import databinding.FragmentPasswordRequestsBinding
import databinding.RecyclerItemPasswordRequestBinding
import databinding.RecyclerItemResourceGroupBinding
import app.databinding.FragmentPersonalPassphraseBinding
import ua.ActivityPersonalBinding
import databinding.FragmentPersonalCategoriesBinding
import databinding.RecyclerItemPersonalCategoryBinding
import databinding.BottomSheetPersonalAccountDetailsBinding
import detailbinding.LayoutDetailItemBinding
import databinding.FragmentTelnovanAccountsBinding
import com.calvodex.pam360.databinding.PasswordViewItemBinding
import com.calvodex.pam360.databinding.FragmentPersonalAccountsAddBinding
import app.databinding.AccountDetailBinding
import app.databinding.PasswordRetrieveBinding

/**
 * The app module's layouts and their binding classes, in the place of the mapper that the
 * data-binding compiler writes.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * The binding is built on the root view that is already inflated, and the component, which may
     * be null, is passed through as given. Kotlin's when takes the first matching branch, so each
     * layout id must appear only once here for its branch to be reachable.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? = when (layoutId) {
        // Only this layout is bound through a class whose name ends in Impl; every other branch
        // constructs its binding under the binding's own name.
        R.layout.bottom_sheet_about -> BottomSheetAboutBindingImpl(component, view)
        R.layout.fragment_login -> FragmentLoginBinding(component, view)
        R.layout.fragment_resource -> FragmentResourceBinding(component, view)
        R.layout.recycler_item_resource -> RecyclerItemResourceBinding(component, view)
        R.layout.fragment_duo_auth -> DuoAuthFragmentBinding(component, view)
        // fragment_passphrase and fragment_personal_passphrase are separate layouts with separate
        // binding classes; swapping their constructors would hand a screen a binding whose fields
        // do not match the inflated views.
        R.layout.fragment_passphrase -> FragmentPassphraseBinding(component, view)
        R.layout.fragment_personal_passphrase -> FragmentPersonalPassphraseBinding(component, view)
        R.layout.activity_personal -> ActivityPersonalBinding(component, view)
        R.layout.fragment_personal_categories -> FragmentPersonalCategoriesBinding(component, view)
        R.layout.recycler_item_personal_category -> RecyclerItemPersonalCategoryBinding(component, view)
        R.layout.bottom_sheet_personal_account_details -> BottomSheetPersonalAccountDetailsBinding(component, view)
        // layout_personal_detail_item binds to LayoutDetailItemBinding, while layout_detail_item
        // further down binds to DetailItemBinding; despite the similar names these are two
        // different layouts with two different classes.
        R.layout.layout_personal_detail_item -> LayoutDetailItemBinding(component, view)
        R.layout.fragment_telnovan_accounts -> FragmentTelnovanAccountsBinding(component, view)
        R.layout.password_view_item -> PasswordViewItemBinding(component, view)
        R.layout.fragment_personal_accounts_add -> FragmentPersonalAccountsAddBinding(component, view)
        R.layout.account_detail_sheet -> AccountDetailBinding(component, view)
        R.layout.password_retrieve_dialog -> PasswordRetrieveBinding(component, view)
        R.layout.terms_bottom_sheet -> TermsBottomSheetBinding(component, view)
        R.layout.bottom_sheet_domain -> BottomSheetDomainBinding(component, view)
        R.layout.recycler_item_domain -> RecyclerItemDomainBinding(component, view)
        R.layout.saml_fragment -> SamlFragmentBinding(component, view)
        R.layout.fragment_web -> WebFragmentBinding(component, view)
        R.layout.activity_remote_session -> RemoteSessionBinding(component, view)
        R.layout.activity_web -> WebBinding(component, view)
        R.layout.activity_file_preview -> FilePreviewBinding(component, view)
        R.layout.dialog_privacy_policy_content -> PrivacyPolicyContentBinding(component, view)
        R.layout.fragment_scanner -> FragmentScannerBinding(component, view)
        R.layout.activity_totp_configuration -> ActivityTotpConfigurationBinding(component, view)
        R.layout.fragment_resource_groups -> FragmentResourceGroupsBinding(component, view)
        R.layout.fragment_accounts -> FragmentAccountsBinding(component, view)
        R.layout.recycler_item_account -> RecyclerItemAccountBinding(component, view)
        R.layout.bottom_sheet_dialog_resource_detail -> BottomSheetDialogResourceDetailBinding(component, view)
        // Named by its full package, since no import brings this binding class in; otherwise it is
        // a plain branch like the rest.
        R.layout.layout_advance_search -> com.calvodex.pam360.databinding.LayoutAdvanceSearchBinding(component, view)
        R.layout.bottom_sheet_advance_search_filter -> BottomSheetAdvanceSearchFilterBinding(component, view)
        R.layout.recycler_item_resource_group -> RecyclerItemResourceGroupBinding(component, view)
        R.layout.activity_resource_groups -> ActivityResourceGroupsBinding(component, view)
        R.layout.fragment_password_request_tabs -> FragmentPasswordRequestTabsBinding(component, view)
        R.layout.fragment_password_requests -> FragmentPasswordRequestsBinding(component, view)
        R.layout.recycler_item_password_request -> RecyclerItemPasswordRequestBinding(component, view)
        R.layout.layout_kmp -> LayoutKmpBinding(component, view)
        R.layout.recycler_item_kmp -> RecyclerItemKmpBinding(component, view)
        R.layout.bottom_sheet_dialog_kmp_detail -> BottomSheetDialogKmpDetailBinding(component, view)
        R.layout.layout_detail_item -> DetailItemBinding(component, view)
        R.layout.bottom_sheet_spinner -> BottomSheetSpinnerBinding(component, view)
        R.layout.spinner_list_item -> SpinnerListItemBinding(component, view)
        R.layout.fragment_kmp_create -> FragmentKmpCreateBinding(component, view)
        R.layout.activity_create_kmp -> ActivityCreateKmpBinding(component, view)
        R.layout.bottom_sheet_navigation -> BottomSheetNavigationBinding(component, view)
        R.layout.activity_main -> ActivityMainBinding(component, view)
        R.layout.activity_settings -> ActivitySettingsBinding(component, view)
        R.layout.fragment_settings -> FragmentSettingsBinding(component, view)
        R.layout.activity_accounts -> ActivityAccountsBinding(component, view)
        R.layout.activity_organiztion -> OrganizationBinding(component, view)
        R.layout.organization_list_item -> OrganizationListItemBinding(component, view)
        // The last listed layout: a layout that uses data binding needs its own branch above else,
        // or inflating it through this mapper gets null instead of a binding.
        R.layout.fragment_advanced_search -> FragmentAdvancedSearchBinding(component, view)
        else -> null
    }

    /**
     * Layouts with several root views are never bound here, whatever the id.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null

    /**
     * No tag resolves to a layout; 0 is not a valid resource id, so it reads as no layout found.
     */
    override fun getLayoutId(tag: String?): Int = 0

    /**
     * No BR ids are named, so a lookup of a bindable property's name by its id gets null.
     */
    override fun convertBrIdToString(localId: Int): String? = null

    /**
     * A new list on each call, holding the base adapters library's mapper, so that library's
     * bindings are resolved through it and not through this class.
     */
    override fun collectDependencies(): List<DataBinderMapper> = listOf(androidx.databinding.library.baseAdapters.DataBinderMapperImpl())
}
