/*
 * Injects PersonalPassphraseFragment's fields from the app's singleton component when the fragment
 * attaches, and gives it a view model factory built on the same component. onAttach runs the
 * injection on the first attach only. The preferences and the version compat come from the
 * component's providers. SwiftLoginCompat is built fresh for this fragment with the passphrase
 * preferences.
 */
package personal.passphrase;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.swiftlogin.SwiftLoginCompat;
import app.util2.ProductVersionCompat;

import com.calvodex.pam360.preferences.LoginPreferences;
import com.calvodex.pam360.preferences.PersonalPreferences;


import di.AppSingletonComponent;
import di.HiltComponentHolder;
import di.ViewModelFactory;

/** Base of PersonalPassphraseFragment. Injects its fields once when it attaches and makes its view models. */
public abstract class Hilt_PersonalPassphraseFragment extends Fragment {
    /**
     * Once true, later onAttach calls skip injection, so a fragment attached again keeps its first
     * objects.
     */
    public boolean injected = false;

    private AppSingletonComponent component() {
        // requireContext throws if no host is attached. onAttach calls this only after
        // super.onAttach.
        return HiltComponentHolder.of(requireContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.injected) {
            return;
        }
        this.injected = true;
        AppSingletonComponent component = component();
        // The cast limits this base to PersonalPassphraseFragment; any other subclass fails here.
        PersonalPassphraseFragment fragment = (PersonalPassphraseFragment) this;
        fragment.personalPreferences = (PersonalPreferences) component.personalPreferencesProvider.get();
        fragment.loginPreferences = (LoginPreferences) component.loginPreferencesProvider.get();
        fragment.productVersionCompat = (ProductVersionCompat) component.productVersionCompatProvider.get();
        fragment.swiftLoginCompat = new SwiftLoginCompat(fragment, component.passphrasePreferencesProvider.get());
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // A new factory on each call, built on the same singleton component.
        return new ViewModelFactory(component());
    }
}
