/*
 * Gives SshKeysFragment its dependencies from the app's singleton component, along with its
 * view-model factory. Both reach the component through the hosting activity's application, so both
 * need the fragment attached.
 */
package app.ui.lambda;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;
import di.ViewModelFactory;
import session.SessionHelper;

/** Base of SshKeysFragment. Injects its fields once, when it first attaches, and makes its view model. */
public abstract class Hilt_SshKeysFragment extends Fragment {
    private boolean injected = false;

    private AppSingletonComponent component() {
        return ((HiltComponentHolder) ((GeneratedComponentManager<?>) requireActivity().getApplication()).generatedComponent()).singletonComponent;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach can run again on a reattached instance; the flag keeps the objects that were
        // set the first time.
        if (this.injected) {
            return;
        }
        this.injected = true;
        // Only SshKeysFragment may extend this class, since any other subclass fails this cast.
        SshKeysFragment fragment = (SshKeysFragment) this;
        fragment.gsonUtil = component().gsonUtilProvider.get();
        fragment.sessionHelper = new SessionHelper();
    }

    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // A new factory is made on each call.
        return new ViewModelFactory(component());
    }
}
