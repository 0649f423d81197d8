package di;

import android.content.Context;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManager;

import accountdetail.AccountDetailEntryPoint;
import accountdetail.ResourceDetailEntryPoint;
import certdetails.CertDetailsEntryPoint;
import csrdetails.CsrDetailsEntryPoint;
import navigation.NavigationSheetEntryPoint;
import personalaccountdetails.PersonalAccountDetailsEntryPoint;
import personalfilter.PersonalSearchEntryPoint;
import searchfilter.AdvancedSearchEntryPoint;
import settingsentries.AboutEntryPoint;
import settingsentries.SpinnerEntryPoint;
import sshkeydetails.SSHKeyDetailsEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Collections;
import java.util.Set;

/**
 * What a Hilt entry point's generatedComponent() gives here: the holder of the one singleton
 * component, which the Application creates. Each entry-point interface that a Hilt_ base casts to
 * is implemented by this holder.
 */
public class HiltComponentHolder implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    AccountDetailEntryPoint, ResourceDetailEntryPoint, CertDetailsEntryPoint, CsrDetailsEntryPoint, NavigationSheetEntryPoint, PersonalAccountDetailsEntryPoint, PersonalSearchEntryPoint, AdvancedSearchEntryPoint, AboutEntryPoint, SpinnerEntryPoint, SSHKeyDetailsEntryPoint, app.web.FragmentInjector, app.accessrequest.AccessRequestWidgetEntryPoint, GeneratedComponent {
  public final AppSingletonComponent singletonComponent;

  /** The accounts repositories' maker that the resource details sheet takes. */
  public final javax.inject.Provider<app.repository.AccountsRepositoryFactory> accountRepositoryProviderProvider;

  /** The app's singleton component, as the screens that inject themselves read it. */
  public static AppSingletonComponent of(Context context) {
    return ((HiltComponentHolder) ((GeneratedComponentManager<?>) context.getApplicationContext()).generatedComponent()).singletonComponent;
  }

  public HiltComponentHolder(AppSingletonComponent singletonComponent) {
    this.singletonComponent = singletonComponent;
    this.accountRepositoryProviderProvider = () -> new app.repository.AccountsRepositoryFactory(
        (app.api.ResourceApi) singletonComponent.retrofitServiceFactoryProvider.get().createService(app.api.ResourceApi.class),
        singletonComponent.appInMemoryDatabaseProvider.get(), singletonComponent.gsonUtilProvider.get());
  }

  /** What the access-request widget reads. */
  @Override
  public com.calvodex.pam360.preferences.LoginPreferences getLoginPreferences() {
    return singletonComponent.loginPreferencesProvider.get();
  }

  @Override
  public app.util2.ProductVersionCompat getProductVersionInfo() {
    return singletonComponent.productVersionCompatProvider.get();
  }

  @Override
  public app.api.PasswordRequestApi getPasswordRequestApi() {
    return (app.api.PasswordRequestApi) singletonComponent.retrofitServiceFactoryProvider.get().createService(app.api.PasswordRequestApi.class);
  }

  /** No flag turns Hilt's fragment getContext() fix off. */
  @Override
  public Set<Boolean> getDisableFragmentGetContextFix() {
    return Collections.emptySet();
  }
}
