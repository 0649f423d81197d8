/*
 * Supplies LoginPreferences by calling provideLoginPreference$app_pamCnRelease on a held
 * PreferenceModule with a Context, CryptoUtil and Gson drawn from providers. The module is fixed
 * at construction, while the three providers are queried on each get() in the order context,
 * crypto util, Gson. get() routes through the static entry point, so injected and direct callers
 * share the same null check.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class PreferenceModule_ProvideLoginPreference$app_pamCnReleaseFactory implements Provider<LoginPreferences> {
  /**
   * The module is held directly rather than through a Provider, so every call of this factory uses
   * the same module object.
   */
  private final PreferenceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  public PreferenceModule_ProvideLoginPreference$app_pamCnReleaseFactory(PreferenceModule module,
      Provider<Context> contextProvider, Provider<CryptoUtil> cryptoUtilProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public LoginPreferences get() {
    // Whether repeated calls return one LoginPreferences or several is decided by the module
    // method, not here.
    return provideLoginPreference$app_pamCnRelease(module, contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get());
  }

  public static PreferenceModule_ProvideLoginPreference$app_pamCnReleaseFactory create(
      PreferenceModule module, Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    return new PreferenceModule_ProvideLoginPreference$app_pamCnReleaseFactory(module, contextProvider, cryptoUtilProvider, gsonProvider);
  }

  /**
   * Static entry point that needs no factory. The module's result passes through
   * Preconditions.checkNotNull before it is returned.
   */
  public static LoginPreferences provideLoginPreference$app_pamCnRelease(PreferenceModule instance,
      Context context, CryptoUtil cryptoUtil, Gson gson) {
    LoginPreferences preferences = instance.provideLoginPreference$app_pamCnRelease(context, cryptoUtil, gson);
    Preconditions.checkNotNull(preferences);
    return preferences;
  }
}
