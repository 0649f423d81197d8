/*
 * Builds the resource groups view model with saved-state support. The two constructors differ only
 * in the owner's type. create ignores key and modelClass and delegates to the fragment's appHelper
 * with the handle.
 */
package app.resourcegroups

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class ResourceGroupsViewModelFactory : AbstractSavedStateViewModelFactory {
    private val fragment: ResourceGroupsFragment

    /**
     * A null owner throws a NullPointerException here.
     */
    constructor(bundle: Bundle?, owner: SavedStateRegistryOwner?, fragment: ResourceGroupsFragment) : super(owner!!, bundle) {
        this.fragment = fragment
    }
    constructor(owner: ResourceGroupsFragment, bundle: Bundle?, fragment: ResourceGroupsFragment) : super(owner, bundle) {
        this.fragment = fragment
    }

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        val viewModelFactory = fragment.appHelper
        // The result is cast to ResourceGroupsViewModel, so appHelper must create that type.
        val viewModel = viewModelFactory.create(handle) as ResourceGroupsViewModel
        return viewModel as T
    }
}
