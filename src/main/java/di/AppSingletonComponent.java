/*
 * Builds the app-wide object graph from the application context. Each dependency sits behind a
 * Provider, and most are wrapped in DoubleCheck, so the first get() makes the object and every
 * later get() returns it. The constructor only wires lambdas and factories, so nothing is made
 * until a provider is first read. Reading one also builds whatever its lambda names: the first
 * LogoutManager request, for example, opens both databases and builds the network stack. API
 * services are not cached; the accessor methods ask RetrofitServiceFactory for a new one on each
 * call, and offline delegates and view models are also new per call.
 */
package di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.room.Room;

import app.accountstatus.AccountPasswordStatusFactory;
import app.accountstatus.PersonalTypeConverters;
import app.branding.ServerApiHelper;
import app.database.migration.TelnoVanMigration;
import app.db.DbUtil;
import app.util2.ProductVersionCompat;
import app.api.AuthApi;
import com.calvodex.pam360.core.preferences.util.GeneralSettingsUtil;
import offline.OfflineModeDelegate;
import com.calvodex.pam360.preferences.usecases.ObservableOfflineModeUseCase;
import app.network2.NetworkModule;
import app.network2.RetrofitServiceFactory;
import app.login.LoginViewModel;
import app.session.LogoutManager;

import com.calvodex.pam360.core.database.AppDatabase;
import com.calvodex.pam360.core.database.AppInMemoryDatabase;
import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.data.util.GsonUtil;
import com.calvodex.pam360.preferences.DataStoreModule_ProvideGeneralSettingsDataStoreFactory;
import com.calvodex.pam360.preferences.GeneralSettingsPreference;
import com.calvodex.pam360.preferences.GeneralSettingsPreference_Factory;
import com.calvodex.pam360.preferences.LoginPreferences;
import com.calvodex.pam360.preferences.OrganizationPreferences;
import com.calvodex.pam360.preferences.PassphrasePreferences;
import com.calvodex.pam360.preferences.PersonalPreferences;
import com.calvodex.pam360.preferences.PreferenceModule;
import com.calvodex.pam360.preferences.PreferenceModule_ProvideLoginPreference$app_pamCnReleaseFactory;
import com.calvodex.pam360.preferences.PreferenceModule_ProvideOrganizationPreference$app_pamCnReleaseFactory;
import com.calvodex.pam360.preferences.PreferenceModule_ProvidePassphrasePreference$app_pamCnReleaseFactory;
import com.calvodex.pam360.preferences.PreferenceModule_ProvidePersonalPreference$app_pamCnReleaseFactory;
import com.calvodex.pam360.preferences.PreferenceModule_ProvideServerPreference$app_pamCnReleaseFactory;
import com.calvodex.pam360.preferences.PreferenceModule_ProvideSettingsPreference$app_pamCnReleaseFactory;
import com.calvodex.pam360.preferences.PreferenceModule_ProvideUserRolePreference$app_pamCnReleaseFactory;
import com.calvodex.pam360.preferences.ServerPreferences;
import com.calvodex.pam360.preferences.UserRolePreferences;
import com.calvodex.pam360.preferences.protostore.GeneralSettingsSerializer;
import com.calvodex.pam360.preferences.protostore.GeneralSettingsSerializer_Factory;
import com.google.gson.Gson;

import crypto.CryptoUtil;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import util.PamNotificationManager;
import whatsnew.ShortcutHelper;

/**
 * The singleton component, written by hand in the form of the one Hilt generates: one Provider
 * field per binding, each a single instance for the life of the Application. The first commit's
 * factories make what they make; the rest are made here.
 */
public final class AppSingletonComponent {
  /**
   * A plain lambda, not DoubleCheck: there is nothing to create, and it returns the context given
   * to the constructor.
   */
  public final Provider<Context> contextProvider;
  public final Provider<GsonUtil> gsonUtilProvider;
  /**
   * This is the same provider object as the field above, so both names yield one GsonUtil.
   */
  public final Provider<GsonUtil> provideGsonUtilProvider;
  public final Provider<Gson> gsonProvider;
  public final Provider<CryptoUtil> cryptoUtilProvider;
  /**
   * Handed to each PreferenceModule factory below, so one module instance is shared by all of
   * them.
   */
  public final PreferenceModule preferenceModule = new PreferenceModule();
  public final Provider<LoginPreferences> provideLoginPreferencesProvider;
  /**
   * Like the settings pair below, this holds the same provider object as the field above it, so
   * both names give one preferences instance.
   */
  public final Provider<LoginPreferences> loginPreferencesProvider;
  public final Provider<ServerPreferences> provideServerPreferencesProvider;
  public final Provider<SettingsPreferences> provideSettingsPreferencesProvider;
  public final Provider<SettingsPreferences> settingsPreferencesProvider;
  public final Provider<PassphrasePreferences> passphrasePreferencesProvider;
  public final Provider<PersonalPreferences> personalPreferencesProvider;
  public final Provider<UserRolePreferences> userRolePreferencesProvider;
  public final Provider<DbUtil> dbUtilProvider;
  public final Provider<AppDatabase> appDatabaseProvider;
  public final Provider<AppInMemoryDatabase> appInMemoryDatabaseProvider;
  public final Provider<OrganizationPreferences> organizationPreferencesProvider;
  public final Provider<GeneralSettingsSerializer> generalSettingsSerializerProvider;
  @SuppressWarnings("rawtypes")
  public final Provider<DataStore> generalSettingsDataStoreProvider;
  public final Provider<GeneralSettingsPreference> generalSettingsPreferenceProvider;
  public final Provider<GeneralSettingsUtil> generalSettingsUtilProvider;
  public final Provider<ServerApiHelper> serverApiHelperProvider;
  public final Provider<OkHttpClient> okHttpClientProvider;
  /**
   * A second HTTP client built by NetworkModule from the same ServerApiHelper. Of the two clients,
   * only this one is passed straight to RetrofitServiceFactory.
   */
  public final Provider<OkHttpClient> selfSignTrustOkHttpClientProvider;
  public final Provider<Retrofit> retrofitProvider;
  /**
   * Shares the main OkHttpClient but is built without GsonUtil, unlike retrofitProvider.
   */
  public final Provider<Retrofit> noGsonRetrofitProvider;
  public final Provider<RetrofitServiceFactory> retrofitServiceFactoryProvider;
  public final Provider<PamNotificationManager> pamNotificationManagerProvider;
  public final Provider<ProductVersionCompat> productVersionCompatProvider;
  public final Provider<ShortcutHelper> shortcutHelperProvider;
  public final Provider<LogoutManager> logoutManagerProvider;

  @SuppressWarnings("unchecked")
  public AppSingletonComponent(Context applicationContext) {
    // Each lambda here may name only fields assigned on earlier lines. Java requires a blank final
    // field to be definitely assigned before any lambda that reads it by simple name, so
    // reordering these lines can stop the class compiling.
    this.contextProvider = () -> applicationContext;
    // DoubleCheck makes the object on the first get() and returns that same object afterwards,
    // from any thread. For example, the first gsonProvider.get() builds GsonUtil here, and a later
    // get() on either GsonUtil provider returns that one instance.
    this.gsonUtilProvider = DoubleCheck.provider(() -> new GsonUtil(contextProvider.get()));
    this.provideGsonUtilProvider = gsonUtilProvider;
    this.gsonProvider = DoubleCheck.provider(() -> gsonUtilProvider.get().getGson());
    this.cryptoUtilProvider = DoubleCheck.provider(() -> new CryptoUtil(contextProvider.get()));
    // The preference factories take the context, CryptoUtil and Gson as providers, not instances,
    // so building this component does not create them.
    this.provideLoginPreferencesProvider = DoubleCheck.provider(PreferenceModule_ProvideLoginPreference$app_pamCnReleaseFactory.create(preferenceModule, contextProvider, cryptoUtilProvider, gsonProvider));
    this.loginPreferencesProvider = provideLoginPreferencesProvider;
    this.provideServerPreferencesProvider = DoubleCheck.provider(PreferenceModule_ProvideServerPreference$app_pamCnReleaseFactory.create(preferenceModule, contextProvider, cryptoUtilProvider, gsonProvider));
    this.provideSettingsPreferencesProvider = DoubleCheck.provider(PreferenceModule_ProvideSettingsPreference$app_pamCnReleaseFactory.create(preferenceModule, contextProvider, cryptoUtilProvider, gsonProvider));
    this.settingsPreferencesProvider = provideSettingsPreferencesProvider;
    this.passphrasePreferencesProvider = DoubleCheck.provider(PreferenceModule_ProvidePassphrasePreference$app_pamCnReleaseFactory.create(preferenceModule, contextProvider, cryptoUtilProvider, gsonProvider));
    this.personalPreferencesProvider = DoubleCheck.provider(PreferenceModule_ProvidePersonalPreference$app_pamCnReleaseFactory.create(preferenceModule, contextProvider, cryptoUtilProvider, gsonProvider));
    this.userRolePreferencesProvider = DoubleCheck.provider(PreferenceModule_ProvideUserRolePreference$app_pamCnReleaseFactory.create(preferenceModule, contextProvider, cryptoUtilProvider, gsonProvider));
    // DbUtil reads the login preferences. The first database access therefore also builds those
    // preferences, CryptoUtil and Gson.
    this.dbUtilProvider = DoubleCheck.provider(() -> new DbUtil(loginPreferencesProvider.get()));
    // Opens the on-disk database pam_database with the TelnoVan migration and two provided type
    // converters. The converters are instances made here from the DbUtil and CryptoUtil
    // singletons, and Room uses them instead of creating its own.
    this.appDatabaseProvider = DoubleCheck.provider(() -> {
      AppDatabase database = Room.databaseBuilder(contextProvider.get(), AppDatabase.class, "pam_database")
          .addMigrations(new TelnoVanMigration(dbUtilProvider.get()))
          .addTypeConverter(new AccountPasswordStatusFactory(contextProvider.get(), dbUtilProvider.get()))
          .addTypeConverter(new PersonalTypeConverters(cryptoUtilProvider.get()))
          .build();
      // Publishes the built database to AppDatabase's static holder. Code reading that holder sees
      // it only after this provider has been read once.
      AppDatabase.Companion.setInstance(database);
      return database;
    });
    // An in-memory Room database whose tables last only as long as this single instance, and it is
    // given only the account status converter.
    this.appInMemoryDatabaseProvider = DoubleCheck.provider(() -> Room.inMemoryDatabaseBuilder(contextProvider.get(), AppInMemoryDatabase.class)
        .addTypeConverter(new AccountPasswordStatusFactory(contextProvider.get(), dbUtilProvider.get()))
        .build());
    // Unlike the other preferences, the organization preferences also receive the database
    // provider.
    this.organizationPreferencesProvider = DoubleCheck.provider(PreferenceModule_ProvideOrganizationPreference$app_pamCnReleaseFactory.create(preferenceModule, contextProvider, cryptoUtilProvider, gsonProvider, appDatabaseProvider));
    this.generalSettingsSerializerProvider = DoubleCheck.provider(GeneralSettingsSerializer_Factory.create());
    this.generalSettingsDataStoreProvider = DoubleCheck.provider(DataStoreModule_ProvideGeneralSettingsDataStoreFactory.create(contextProvider, generalSettingsSerializerProvider));
    this.generalSettingsPreferenceProvider = DoubleCheck.provider(GeneralSettingsPreference_Factory.create(generalSettingsDataStoreProvider, organizationPreferencesProvider));
    // Combines the server, login and organization preferences; both HTTP clients and the main
    // Retrofit take it.
    this.serverApiHelperProvider = DoubleCheck.provider(() -> new ServerApiHelper(contextProvider.get(), provideServerPreferencesProvider.get(), loginPreferencesProvider.get(), organizationPreferencesProvider.get()));
    this.okHttpClientProvider = DoubleCheck.provider(() -> NetworkModule.INSTANCE.provideOkHttpClient(serverApiHelperProvider.get()));
    this.selfSignTrustOkHttpClientProvider = DoubleCheck.provider(() -> NetworkModule.INSTANCE.provideSelfSignTrustOkHttpClient(serverApiHelperProvider.get()));
    // Retrofit is given GsonUtil rather than the bare Gson, plus the main client, so its first
    // get() also builds ServerApiHelper and the preferences that helper reads.
    this.retrofitProvider = DoubleCheck.provider(() -> NetworkModule.INSTANCE.provideRetrofit(contextProvider.get(), serverApiHelperProvider.get(), gsonUtilProvider.get(), okHttpClientProvider.get()));
    this.noGsonRetrofitProvider = DoubleCheck.provider(() -> NetworkModule.INSTANCE.provideNoGsonRetrofit(okHttpClientProvider.get()));
    // The service factory holds both Retrofit instances and the self-signed client. Every
    // createService call in this component goes through this one object.
    this.retrofitServiceFactoryProvider = DoubleCheck.provider(() -> new RetrofitServiceFactory(serverApiHelperProvider.get(), retrofitProvider.get(), noGsonRetrofitProvider.get(), selfSignTrustOkHttpClientProvider.get()));
    // A second name for the same factory provider. It is assigned here although the field is
    // declared further down, which Java permits for final fields.
    this.serviceHelperProvider = retrofitServiceFactoryProvider;
    this.pamNotificationManagerProvider = DoubleCheck.provider(() -> new PamNotificationManager(contextProvider.get()));
    // The AuthApi is created once, when GeneralSettingsUtil is first built, and kept for that
    // object's life, whereas authApi() makes a new service per call.
    this.generalSettingsUtilProvider = DoubleCheck.provider(() -> new GeneralSettingsUtil((AuthApi) retrofitServiceFactoryProvider.get().createService(AuthApi.class), generalSettingsDataStoreProvider.get()));
    this.productVersionCompatProvider = DoubleCheck.provider(() -> new ProductVersionCompat(provideServerPreferencesProvider.get(), userRolePreferencesProvider.get(), generalSettingsPreferenceProvider.get()));
    this.shortcutHelperProvider = DoubleCheck.provider(() -> new ShortcutHelper(contextProvider.get(), userRolePreferencesProvider.get()));
    // authApi() runs once inside this lambda, so the LogoutManager keeps the service made at its
    // creation. Its first get() also builds every preference store, both databases, GsonUtil, the
    // notification manager and the shortcut helper.
    this.logoutManagerProvider = DoubleCheck.provider(() -> new LogoutManager(authApi(), loginPreferencesProvider.get(), settingsPreferencesProvider.get(), passphrasePreferencesProvider.get(), userRolePreferencesProvider.get(), personalPreferencesProvider.get(), organizationPreferencesProvider.get(), appDatabaseProvider.get(), appInMemoryDatabaseProvider.get(), gsonUtilProvider.get(), pamNotificationManagerProvider.get(), shortcutHelperProvider.get()));
  }

  /** Unscoped, as Dagger makes an {@code @Inject} class without a scope: a new one for each caller. */
  public OfflineModeDelegate offlineModeDelegate() {
    return new OfflineModeDelegate(provideSettingsPreferencesProvider.get(), new ObservableOfflineModeUseCase(provideSettingsPreferencesProvider.get()));
  }

  /** The application context, as the context module hands it out. */
  public final ContextModule contextModule = new ContextModule();

  /** The service maker, under the name that the account sheet's factory reads. */
  public final Provider<RetrofitServiceFactory> serviceHelperProvider;

  /** The account operations' service on the current client. */
  public app.api.AccountApi accountApi() {
    // Each call casts createService's result to a new AccountApi service; nothing keeps it.
    return (app.api.AccountApi) retrofitServiceFactoryProvider.get().createService(app.api.AccountApi.class);
  }

  /** The context module: the application context. */
  public final class ContextModule {
    public Context getContext() {
      // Reads the outer component's provider, which is why the module is an inner class that can
      // only exist with a component.
      return contextProvider.get();
    }
  }

  /** A new service on the current client (it trusts the self-signed server once the user has). */
  public AuthApi authApi() {
    return (AuthApi) retrofitServiceFactoryProvider.get().createService(AuthApi.class);
  }

  /** The sign-in view model, made as Hilt's view-model factory makes it: a new one for each owner. */
  public LoginViewModel loginViewModel() {
    // this::authApi is handed over as a supplier, so the view model gets a new service each time
    // it calls through it. Every other argument is a singleton from the providers above, and each
    // call makes a new view model.
    return new LoginViewModel(contextProvider.get(), this::authApi, loginPreferencesProvider.get(), userRolePreferencesProvider.get(), provideServerPreferencesProvider.get(), organizationPreferencesProvider.get(), personalPreferencesProvider.get(), appDatabaseProvider.get(), appInMemoryDatabaseProvider.get(), logoutManagerProvider.get(), productVersionCompatProvider.get(), gsonUtilProvider.get(), generalSettingsUtilProvider.get(), serverApiHelperProvider.get());
  }
}
