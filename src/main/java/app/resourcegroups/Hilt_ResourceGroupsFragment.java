/*
 * Fills ResourceGroupsFragment's two fields once, at its first attach: a view-model creator over
 * the app's singleton component, and a helper bound to this fragment.
 */
package app.resourcegroups;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;
import di.ResourceGroupsViewModelCreator;
import helper.ResourceGroupsHelper;

/** Base of ResourceGroupsFragment. Injects its fields once, when it first attaches. */
public abstract class Hilt_ResourceGroupsFragment extends Fragment {
    private boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.injected) {
            return;
        }
        this.injected = true;
        // The application must be a GeneratedComponentManager whose component is a
        // HiltComponentHolder, or these casts throw.
        AppSingletonComponent component = ((HiltComponentHolder) ((GeneratedComponentManager<?>) requireActivity().getApplication()).generatedComponent()).singletonComponent;
        ResourceGroupsFragment fragment = (ResourceGroupsFragment) this;
        fragment.appHelper = new ResourceGroupsViewModelCreator(component);
        fragment.resourceGroupsHelper = new ResourceGroupsHelper(this);
    }
}
