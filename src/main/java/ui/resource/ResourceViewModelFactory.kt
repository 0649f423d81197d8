/*
 * Builds ResourceViewModel by hand on each create. It takes the app's singleton component from the
 * fragment, makes a ResourceRepositoryFactory from its providers, and passes the framework's
 * SavedStateHandle through. The two constructors differ only in argument order; both pass owner
 * and bundle to the base class, and the bundle gives the handle its default values.
 */
package ui.resource

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import app.api.ResourceApi
import di.HiltComponentHolder
import repository.ResourceRepositoryFactory
import ui.resources.ResourceViewModel

/**
 * Makes the resource list's view model with its saved arguments: a group list's own, or the main
 * list's kept by the activity.
 */
class ResourceViewModelFactory : AbstractSavedStateViewModelFactory {
    private val fragment: ResourceListFragment

    constructor(owner: SavedStateRegistryOwner, bundle: Bundle?, fragment: ResourceListFragment) : super(owner, bundle) {
        this.fragment = fragment
    }

    constructor(bundle: Bundle?, owner: SavedStateRegistryOwner, fragment: ResourceListFragment) : super(owner, bundle) {
        this.fragment = fragment
    }

    /**
     * The result is cast to T whatever modelClass is asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        val component = (fragment.generatedComponent() as HiltComponentHolder).singletonComponent
        val repositories = ResourceRepositoryFactory(
            component.retrofitServiceFactoryProvider.get().createService(ResourceApi::class.java) as ResourceApi,
            component.loginPreferencesProvider.get(), component.organizationPreferencesProvider.get(), component.offlineModeDelegate(),
            component.appDatabaseProvider.get(), component.appInMemoryDatabaseProvider.get(), component.gsonUtilProvider.get()
        )
        // The in-memory database and offline delegate go to the view model as well as to the
        // repositories.
        return ResourceViewModel(
            component.contextProvider.get(), repositories, component.userRolePreferencesProvider.get(),
            component.appInMemoryDatabaseProvider.get(), component.offlineModeDelegate(), handle
        ) as T
    }
}
