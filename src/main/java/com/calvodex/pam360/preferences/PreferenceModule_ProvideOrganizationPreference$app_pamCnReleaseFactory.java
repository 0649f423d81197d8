/*
 * Supplies OrganizationPreferences from a held PreferenceModule plus four providers: Context,
 * CryptoUtil, Gson and AppDatabase. Each get() resolves all four in that order and passes them
 * with the module to the static entry point. That entry point calls the module's method and checks
 * the result for null. create and the constructor only store the references, and nothing is
 * resolved until get() runs.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import com.calvodex.pam360.core.database.AppDatabase;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class PreferenceModule_ProvideOrganizationPreference$app_pamCnReleaseFactory implements Provider<OrganizationPreferences> {
  /**
   * Held directly, so the same module object serves every call.
   */
  private final PreferenceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * The AppDatabase dependency sets this factory apart from the other PreferenceModule factories
   * beside it, which take only Context, CryptoUtil and Gson.
   */
  private final Provider<AppDatabase> appDatabaseProvider;

  public PreferenceModule_ProvideOrganizationPreference$app_pamCnReleaseFactory(
      PreferenceModule module, Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public OrganizationPreferences get() {
    // A failure in any provider, such as the database provider, propagates out of get() before the
    // module is called.
    return provideOrganizationPreference$app_pamCnRelease(module, contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get(), appDatabaseProvider.get());
  }

  public static PreferenceModule_ProvideOrganizationPreference$app_pamCnReleaseFactory create(
      PreferenceModule module, Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    return new PreferenceModule_ProvideOrganizationPreference$app_pamCnReleaseFactory(module, contextProvider, cryptoUtilProvider, gsonProvider, appDatabaseProvider);
  }

  /**
   * Static entry point that needs no factory. The module's result passes through
   * Preconditions.checkNotNull before it is returned.
   */
  public static OrganizationPreferences provideOrganizationPreference$app_pamCnRelease(
      PreferenceModule instance, Context context, CryptoUtil cryptoUtil, Gson gson,
      AppDatabase appDatabase) {
    OrganizationPreferences preferences = instance.provideOrganizationPreference$app_pamCnRelease(context, cryptoUtil, gson, appDatabase);
    Preconditions.checkNotNull(preferences);
    return preferences;
  }
}
