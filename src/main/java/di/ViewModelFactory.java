/*
 * Builds each view model from the singleton component's providers, matching the requested class by
 * identity and throwing IllegalArgumentException for any class it does not know. Requests carrying
 * creation extras go to the two-argument create. That method serves the view models that need a
 * SavedStateHandle and passes the rest on to the one-argument create. Every branch makes a new
 * view model with newly created API services and new OfflineModeDelegate objects. The preferences,
 * databases, GsonUtil and LogoutManager it passes are the component's shared singletons.
 */
package di;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import app.api.PasswordRequestApi;
import app.api.PkiApi;
import app.api.AuthApi;
import app.navigation2.NavigationViewModel;
import app.session2.OrganizationViewModel;
import kmp.create.KmpCreateViewModel;
import passwordrequest.ui.PasswordRequestViewModel;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import app.api.FileApi;
import app.files.FileUtil;
import filepreview.FilePreviewViewModel;
import preview.FilePreviewHelper;

import app.api.ResourceApi;
import app.login.LoginViewModel;
import com.calvodex.pam360.ui.login.PassphraseViewModel;
import com.calvodex.pam360.ui.personal.passphrase.PersonalPassphraseViewModel;
import app.api.PersonalApi;
import app.personal.categories.PersonalCategoriesViewModel;
import ui.exception.LogoutViewModel;

/**
 * The view models that Hilt's view-model factory makes, written by hand: each request makes a new
 * one from the singleton component. The Hilt_ bases of the screens that hold view models return it
 * as their default factory.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {
  /**
   * Every dependency comes through this one component, and the factory keeps no other state.
   */
  private final AppSingletonComponent component;

  public ViewModelFactory(AppSingletonComponent component) {
    this.component = component;
  }

  /**
   * Also the fallback of the extras overload below.
   */
  @NonNull
  @Override
  @SuppressWarnings("unchecked")
  public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
    // The comparison is by exact class, so a subclass of a listed view model falls through to the
    // exception. The two distinct LoginViewModel classes each have their own branch.
    if (modelClass == LoginViewModel.class) {
      return (T) component.loginViewModel();
    }
    if (modelClass == PassphraseViewModel.class) {
      return (T) new PassphraseViewModel(component.contextProvider.get(), component.logoutManagerProvider.get(), component.offlineModeDelegate(),
          component.passphrasePreferencesProvider.get(), component.provideServerPreferencesProvider.get(), component.appDatabaseProvider.get());
    }
    if (modelClass == PersonalPassphraseViewModel.class) {
      return (T) new PersonalPassphraseViewModel(component.contextProvider.get(), component.personalPreferencesProvider.get(),
          component.organizationPreferencesProvider.get(), (PersonalApi) component.retrofitServiceFactoryProvider.get().createService(PersonalApi.class),
          component.offlineModeDelegate(), component.productVersionCompatProvider.get());
    }
    if (modelClass == PersonalCategoriesViewModel.class) {
      // offlineModeDelegate() is called twice here, so the categories' dependencies and the view
      // model each hold their own delegate over the same settings preferences. The repository
      // factory also gets its own PersonalApi service.
      return (T) new PersonalCategoriesViewModel(new CategoriesRepositoryFactory(component.offlineModeDelegate(), component.appDatabaseProvider.get(),
          component.appInMemoryDatabaseProvider.get(), (PersonalApi) component.retrofitServiceFactoryProvider.get().createService(PersonalApi.class),
          component.personalPreferencesProvider.get(), component.productVersionCompatProvider.get()), component.appDatabaseProvider.get(), component.offlineModeDelegate());
    }
    if (modelClass == ui.personal.details.PersonalDetailsViewModel.class) {
      return (T) new ui.personal.details.PersonalDetailsViewModel(component.appInMemoryDatabaseProvider.get(),
          (PersonalApi) component.retrofitServiceFactoryProvider.get().createService(PersonalApi.class), component.personalPreferencesProvider.get(),
          component.productVersionCompatProvider.get());
    }
    if (modelClass == LogoutViewModel.class) {
      // The LogoutManager passed here is the component's singleton, the same object the passphrase
      // and binding-based login view models receive.
      return (T) new LogoutViewModel(component.contextProvider.get(), component.logoutManagerProvider.get());
    }
    if (modelClass == PasswordRequestViewModel.class) {
      return (T) new PasswordRequestViewModel(component.contextProvider.get(),
          (PasswordRequestApi) component.retrofitServiceFactoryProvider.get().createService(PasswordRequestApi.class),
          component.gsonUtilProvider.get(), component.offlineModeDelegate());
    }
    if (modelClass == KmpCreateViewModel.class) {
      return (T) new KmpCreateViewModel((PkiApi) component.retrofitServiceFactoryProvider.get().createService(PkiApi.class),
          component.gsonUtilProvider.get(), component.offlineModeDelegate());
    }
    if (modelClass == NavigationViewModel.class) {
      return (T) new NavigationViewModel(component.offlineModeDelegate(),
          (AuthApi) component.retrofitServiceFactoryProvider.get().createService(AuthApi.class), component.loginPreferencesProvider.get());
    }
    if (modelClass == app.login.bindings.LoginViewModel.class) {
      // The AuthApi goes in as a lambda, so each call through it asks the service factory for a
      // new service, as the component's own loginViewModel() does.
      return (T) new app.login.bindings.LoginViewModel(component.contextProvider.get(),
          () -> (AuthApi) component.retrofitServiceFactoryProvider.get().createService(AuthApi.class), component.logoutManagerProvider.get(),
          component.gsonUtilProvider.get(), component.loginPreferencesProvider.get(), component.organizationPreferencesProvider.get(),
          component.generalSettingsPreferenceProvider.get(), component.offlineModeDelegate(), component.appDatabaseProvider.get(),
          component.appInMemoryDatabaseProvider.get());
    }
    if (modelClass == OrganizationViewModel.class) {
      // The only view model here with neither a service nor an offline delegate. It reads the
      // database and GeneralSettingsUtil, which holds its own AuthApi.
      return (T) new OrganizationViewModel(component.appDatabaseProvider.get(), component.generalSettingsUtilProvider.get());
    }
    // Reached for any class not matched above, including requests passed on from the extras
    // overload.
    throw new IllegalArgumentException("No view model " + modelClass.getName());
  }

  /** The view models that read their screen's extras (a SavedStateHandle); the others as above. */
  @NonNull
  @Override
  @SuppressWarnings("unchecked")
  public <T extends ViewModel> T create(@NonNull Class<T> modelClass, @NonNull CreationExtras extras) {
    // createSavedStateHandle needs the saved-state and store owner entries that a
    // ViewModelProvider puts in the extras. If the extras lack them, androidx throws instead of
    // returning a handle.
    if (modelClass == FilePreviewViewModel.class) {
      return (T) new FilePreviewViewModel(component.contextProvider.get(), SavedStateHandleSupport.createSavedStateHandle(extras),
          (FileApi) component.retrofitServiceFactoryProvider.get().createService(FileApi.class), new FileUtil(component.contextProvider.get()),
          component.offlineModeDelegate(), component.provideServerPreferencesProvider.get(), component.gsonUtilProvider.get(),
          new FilePreviewHelper(component.contextProvider.get()));
    }
    if (modelClass == app.accounts.ui.AccountsListViewModel.class) {
      // One ResourceApi is made and shared by the view model and its accounts repository factory,
      // rather than two services.
      ResourceApi resourceApi = (ResourceApi) component.retrofitServiceFactoryProvider.get().createService(ResourceApi.class);
      return (T) new app.accounts.ui.AccountsListViewModel(resourceApi, component.offlineModeDelegate(), component.appDatabaseProvider.get(),
          component.appInMemoryDatabaseProvider.get(),
          new app.repository.AccountsRepositoryFactory(resourceApi, component.appInMemoryDatabaseProvider.get(), component.gsonUtilProvider.get()),
          component.organizationPreferencesProvider.get(), component.gsonUtilProvider.get(), SavedStateHandleSupport.createSavedStateHandle(extras));
    }
    if (modelClass == app.formvalidation.PersonalViewModel.class) {
      // Takes two services from the same factory, PersonalApi and PasswordPolicyApi, plus the
      // saved state built from these extras.
      return (T) new app.formvalidation.PersonalViewModel((PersonalApi) component.retrofitServiceFactoryProvider.get().createService(PersonalApi.class),
          component.personalPreferencesProvider.get(), (app.api.PasswordPolicyApi) component.retrofitServiceFactoryProvider.get().createService(app.api.PasswordPolicyApi.class),
          component.gsonUtilProvider.get(), component.productVersionCompatProvider.get(), SavedStateHandleSupport.createSavedStateHandle(extras));
    }
    if (modelClass == app.ui.lambda.SshKeysViewModel.class) {
      // SshKeysViewModel and CertsViewModel take identical arguments, each with its own PkiApi
      // service.
      return (T) new app.ui.lambda.SshKeysViewModel(component.contextProvider.get(),
          (PkiApi) component.retrofitServiceFactoryProvider.get().createService(PkiApi.class), component.loginPreferencesProvider.get(), component.offlineModeDelegate());
    }
    if (modelClass == app.certs.CertsViewModel.class) {
      return (T) new app.certs.CertsViewModel(component.contextProvider.get(),
          (PkiApi) component.retrofitServiceFactoryProvider.get().createService(PkiApi.class), component.loginPreferencesProvider.get(), component.offlineModeDelegate());
    }
    if (modelClass == certificate.ui.CertificateDetailViewModel.class) {
      return (T) new certificate.ui.CertificateDetailViewModel(component.contextProvider.get(),
          (PkiApi) component.retrofitServiceFactoryProvider.get().createService(PkiApi.class), component.offlineModeDelegate(),
          component.gsonUtilProvider.get(), SavedStateHandleSupport.createSavedStateHandle(extras));
    }
    if (modelClass == app.csr.CsrViewModel.class) {
      return (T) new app.csr.CsrViewModel(component.contextProvider.get(),
          (PkiApi) component.retrofitServiceFactoryProvider.get().createService(PkiApi.class), component.offlineModeDelegate());
    }
    if (modelClass == app.search.AdvancedSearchViewModel.class) {
      // AccountApi and ResourceApi are separate services. The resource repository factory gets its
      // own offline delegate, and the view model gets a second one.
      return (T) new app.search.AdvancedSearchViewModel(component.contextProvider.get(),
          (app.api.AccountApi) component.retrofitServiceFactoryProvider.get().createService(app.api.AccountApi.class),
          new repository.ResourceRepositoryFactory((ResourceApi) component.retrofitServiceFactoryProvider.get().createService(ResourceApi.class),
          component.loginPreferencesProvider.get(), component.organizationPreferencesProvider.get(), component.offlineModeDelegate(),
          component.appDatabaseProvider.get(), component.appInMemoryDatabaseProvider.get(), component.gsonUtilProvider.get()),
          component.offlineModeDelegate());
    }
    if (modelClass == app.telnovan.PersonalAccountsViewModel.class) {
      // Two PersonalApi services and two offline delegates are made here. One of each goes inside
      // the categories factory and the other is passed to the view model directly. The accounts
      // repository factory also gets its own ResourceApi.
      return (T) new app.telnovan.PersonalAccountsViewModel(component.contextProvider.get(),
          new app.repository.AccountsRepositoryFactory((ResourceApi) component.retrofitServiceFactoryProvider.get().createService(ResourceApi.class),
          component.appInMemoryDatabaseProvider.get(), component.gsonUtilProvider.get()),
          (PersonalApi) component.retrofitServiceFactoryProvider.get().createService(PersonalApi.class), component.personalPreferencesProvider.get(),
          component.appInMemoryDatabaseProvider.get(), component.productVersionCompatProvider.get(), component.appDatabaseProvider.get(),
          new CategoriesRepositoryFactory(component.offlineModeDelegate(), component.appDatabaseProvider.get(),
          component.appInMemoryDatabaseProvider.get(), (PersonalApi) component.retrofitServiceFactoryProvider.get().createService(PersonalApi.class),
          component.personalPreferencesProvider.get(), component.productVersionCompatProvider.get()), component.offlineModeDelegate());
    }
    if (modelClass == telnovan.TelnoVanViewModel.class) {
      return (T) new telnovan.TelnoVanViewModel((PersonalApi) component.retrofitServiceFactoryProvider.get().createService(PersonalApi.class),
          component.personalPreferencesProvider.get(), component.appDatabaseProvider.get(), component.appInMemoryDatabaseProvider.get(),
          component.offlineModeDelegate(), component.productVersionCompatProvider.get(), SavedStateHandleSupport.createSavedStateHandle(extras));
    }
    // Every class not matched above, including the view models without a SavedStateHandle, goes
    // through the one-argument create, which throws for unknown classes.
    return create(modelClass);
  }
}
