/*
 * Supplies UserRolePreferences by resolving Context, CryptoUtil and Gson from providers. These are
 * passed, together with the PreferenceModule given at construction, to the static entry point.
 * That method calls the module's provider method and rejects a null result, so get() either
 * returns a non-null UserRolePreferences or throws.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class PreferenceModule_ProvideUserRolePreference$app_pamCnReleaseFactory implements Provider<UserRolePreferences> {
  /**
   * Fixed for the factory's lifetime, because the field is final and the module is stored
   * directly.
   */
  private final PreferenceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  public PreferenceModule_ProvideUserRolePreference$app_pamCnReleaseFactory(PreferenceModule module,
      Provider<Context> contextProvider, Provider<CryptoUtil> cryptoUtilProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public UserRolePreferences get() {
    // No state is kept between calls, so each get() resolves all three providers again before the
    // module is asked.
    return provideUserRolePreference$app_pamCnRelease(module, contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get());
  }

  public static PreferenceModule_ProvideUserRolePreference$app_pamCnReleaseFactory create(
      PreferenceModule module, Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    return new PreferenceModule_ProvideUserRolePreference$app_pamCnReleaseFactory(module, contextProvider, cryptoUtilProvider, gsonProvider);
  }

  /**
   * Static entry point that needs no factory. The module's result passes through
   * Preconditions.checkNotNull before it is returned.
   */
  public static UserRolePreferences provideUserRolePreference$app_pamCnRelease(
      PreferenceModule instance, Context context, CryptoUtil cryptoUtil, Gson gson) {
    UserRolePreferences preferences = instance.provideUserRolePreference$app_pamCnRelease(context, cryptoUtil, gson);
    Preconditions.checkNotNull(preferences);
    return preferences;
  }
}
