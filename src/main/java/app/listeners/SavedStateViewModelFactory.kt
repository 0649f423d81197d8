/*
 * Creates view models for AccountDetailsBottomSheet through the saved-state factory base, which
 * hands a SavedStateHandle to create. The constructor that is used fixes kind. The activity-scoped
 * one yields an AccountsListViewModel from the fragment's accountsViewModelFactory. The
 * fragment-owned one builds an AccountDetailsViewModel from dependencies taken out of the
 * singleton component. create ignores key and modelClass and casts the built instance to T.
 */
package app.listeners

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.accounts.ui.AccountsListViewModel
import app.api.RemoteSessionApi
import fb.k6
import j.h_2

/**
 * Unified factory for creating ViewModels with SavedStateHandle support.
 * Consolidates Dagger-injected viewModel creation patterns for local AccountDetailsBottomSheet usage.
 */
class SavedStateViewModelFactory : AbstractSavedStateViewModelFactory {
    val kind: Int
    val fragment: AccountDetailsBottomSheet

    companion object {
        private const val TYPE_ACCOUNT = 0
        private const val TYPE_ACCOUNT_DETAILS = 1
    }

    /**
     * Constructor for creating AccountsListViewModel instances scoped to the hosting activity.
     */
    constructor(defaultArgs: Bundle?, activity: h_2?, fragment: AccountDetailsBottomSheet) : super(activity!!, defaultArgs) {
        // activity!! throws a NullPointerException during construction when no activity is passed.
        this.kind = TYPE_ACCOUNT
        this.fragment = fragment
    }

    /**
     * Constructor for creating AccountDetailsViewModel instances.
     */
    constructor(owner: AccountDetailsBottomSheet, defaultArgs: Bundle?, fragment: AccountDetailsBottomSheet) : super(owner, defaultArgs) {
        this.kind = TYPE_ACCOUNT_DETAILS
        this.fragment = fragment
    }

    public override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // Because kind is fixed at construction, one factory instance builds the same view model
        // class whatever modelClass is requested.
        return when (kind) {
            TYPE_ACCOUNT -> {
                val instance = fragment.accountsViewModelFactory.create(handle) as AccountsListViewModel
                instance as T
            }
            else -> {
                // Each dependency is read from the singleton component on every create call, with
                // provider-backed ones obtained through get().
                val component = fragment.accountDetailsViewModelFactory.parentComponent.singletonComponent
                val context = component.contextModule.context
                val accountsApiService = component.accountApi()
                val appDatabase = component.appDatabaseProvider.get()
                val offlineModeDelegate = component.offlineModeDelegate()
                val gsonUtil = component.gsonUtilProvider.get()
                val loginPreferences = component.loginPreferencesProvider.get()
                val retrofitServiceFactory = component.serviceHelperProvider.get()
                // A new RemoteSessionApi service is created from the service helper on each call
                // and is passed both to k6.a and to the view model.
                val remoteSessionApi = retrofitServiceFactory.createService(RemoteSessionApi::class.java)
                k6.a(remoteSessionApi)

                val instance = AccountDetailsViewModel(
                    context,
                    accountsApiService,
                    appDatabase,
                    offlineModeDelegate,
                    gsonUtil,
                    loginPreferences,
                    remoteSessionApi,
                    handle
                )
                instance as T
            }
        }
    }
}
