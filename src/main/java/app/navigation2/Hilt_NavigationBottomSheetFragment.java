/*
 * Fills the navigation sheet's injected fields and builds its view-model factory, both from the
 * singleton component held by the activity's application. Both paths call requireActivity, so they
 * work only while the fragment is attached.
 */
package app.navigation2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseBottomSheetFragment;
import dagger.hilt.internal.GeneratedComponentManager;
import di.AppSingletonComponent;
import di.HiltComponentHolder;
import di.ViewModelFactory;

/** Base of NavigationBottomSheetFragment. Injects its fields once, when it first attaches. */
public abstract class Hilt_NavigationBottomSheetFragment extends BaseBottomSheetFragment {
    private boolean fieldsInjected = false;

    public Hilt_NavigationBottomSheetFragment() {
        super(0);
    }

    private AppSingletonComponent component() {
        // If the application is not a GeneratedComponentManager whose component is a
        // HiltComponentHolder, the casts throw ClassCastException.
        return ((HiltComponentHolder) ((GeneratedComponentManager<?>) requireActivity().getApplication()).generatedComponent()).singletonComponent;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // On a re-attach, the objects set on the first attach stay in place.
        if (this.fieldsInjected) {
            return;
        }
        this.fieldsInjected = true;
        // Any subclass other than NavigationBottomSheetFragment fails this cast.
        NavigationBottomSheetFragment fragment = (NavigationBottomSheetFragment) this;
        fragment.organizationPreferences = component().organizationPreferencesProvider.get();
        fragment.loginPreferences = component().loginPreferencesProvider.get();
        fragment.productVersionCompat = component().productVersionCompatProvider.get();
    }

    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Each call builds a new factory over the same component.
        return new ViewModelFactory(component());
    }
}
