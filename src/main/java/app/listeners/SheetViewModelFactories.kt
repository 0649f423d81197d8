package app.listeners

import androidx.lifecycle.SavedStateHandle
import app.accounts.ui.AccountsListViewModel
import app.repository.AccountsRepositoryFactory
import di.HiltComponentHolder

/** Makes the accounts list's view model with a saved state (Hilt's assisted factory for it). */
class AccountsListViewModelAssistedFactory(private val holder: HiltComponentHolder) {
    fun create(handle: SavedStateHandle): AccountsListViewModel {
        val component = holder.singletonComponent
        val resourceApi = component.retrofitServiceFactoryProvider.get().createService(app.api.ResourceApi::class.java) as app.api.ResourceApi
        return AccountsListViewModel(
            resourceApi, component.offlineModeDelegate(), component.appDatabaseProvider.get(), component.appInMemoryDatabaseProvider.get(),
            AccountsRepositoryFactory(resourceApi, component.appInMemoryDatabaseProvider.get(), component.gsonUtilProvider.get()),
            component.organizationPreferencesProvider.get(), component.gsonUtilProvider.get(), handle
        )
    }
}

/** The account details' view-model factory (Hilt's): the components it makes them from. */
class AccountDetailsViewModelAssistedFactory(@JvmField val parentComponent: HiltComponentHolder)
