/*
 * Fills the account details sheet's fields from the app's singleton component the first time the
 * fragment attaches. It also gives the fragment's default view-model lookups a factory built from
 * that same component. The injected flag makes any later attach skip the work, so the fields keep
 * the instances set the first time. The two assisted factories get the application's component
 * holder instead of the component. The accounts-list factory reads holder.singletonComponent
 * itself when it creates a view model.
 */
package app.listeners;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import app.util2.ProductVersionCompat;

import com.calvodex.pam360.data.util.GsonUtil;
import com.calvodex.pam360.preferences.LoginPreferences;
import com.calvodex.pam360.preferences.ServerPreferences;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;
import di.ViewModelFactory;

/** Base of AccountDetailsBottomSheet. Injects its fields once when it attaches and makes its view models. */
public abstract class Hilt_AccountDetailsBottomSheet extends BottomSheetDialogFragment {
    /**
     * Set to true before any field is written, so a provider that throws partway leaves the
     * remaining fields unset on every later attach.
     */
    public boolean injected = false;

    /**
     * The component is looked up through the context on each call, so this must run while the
     * fragment is attached, because requireContext throws otherwise.
     */
    private AppSingletonComponent component() {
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
        // This cast holds only when the instance is an AccountDetailsBottomSheet. Any other
        // subclass fails here with ClassCastException.
        AccountDetailsBottomSheet sheet = (AccountDetailsBottomSheet) this;
        sheet.loginPreferences = (LoginPreferences) component.loginPreferencesProvider.get();
        // sessionStore and loginPreferences each get their own get() from one provider. They are
        // the same object only if that provider is scoped.
        sheet.sessionStore = (LoginPreferences) component.loginPreferencesProvider.get();
        sheet.tokenStore = (ServerPreferences) component.provideServerPreferencesProvider.get();
        sheet.gsonUtil = (GsonUtil) component.gsonUtilProvider.get();
        sheet.navigator = (ProductVersionCompat) component.productVersionCompatProvider.get();
        HiltComponentHolder holder = (HiltComponentHolder) ((GeneratedComponentManager<?>) requireContext().getApplicationContext()).generatedComponent();
        sheet.accountsViewModelFactory = new AccountsListViewModelAssistedFactory(holder);
        sheet.accountDetailsViewModelFactory = new AccountDetailsViewModelAssistedFactory(holder);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // A new factory is made on each call, so view models this fragment asks for by default are
        // built from the singleton component.
        return new ViewModelFactory(component());
    }
}
