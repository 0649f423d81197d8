package di

import androidx.lifecycle.SavedStateHandle
import app.api.ResourceApi
import app.resourcegroups.ResourceGroupsViewModel

/** Makes the resource groups view model with its saved arguments and what it needs from the singleton component. */
class ResourceGroupsViewModelCreator(private val component: AppSingletonComponent) {
    fun create(handle: SavedStateHandle): ResourceGroupsViewModel = ResourceGroupsViewModel(
        component.retrofitServiceFactoryProvider.get().createService(ResourceApi::class.java) as ResourceApi,
        component.organizationPreferencesProvider.get(),
        component.appDatabaseProvider.get(),
        component.gsonUtilProvider.get(),
        component.offlineModeDelegate(),
        handle
    )
}
