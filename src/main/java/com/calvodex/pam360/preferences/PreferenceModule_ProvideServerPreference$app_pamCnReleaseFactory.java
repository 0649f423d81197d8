/*
 * Supplies ServerPreferences by resolving Context, CryptoUtil and Gson from providers and passing
 * them to a PreferenceModule held since construction. get() delegates to the static entry point,
 * which calls the module's method and throws if it returns null. Callers therefore never receive a
 * null ServerPreferences.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class PreferenceModule_ProvideServerPreference$app_pamCnReleaseFactory implements Provider<ServerPreferences> {
  /**
   * Stored as a plain reference, so the same module serves every call of this factory.
   */
  private final PreferenceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  public PreferenceModule_ProvideServerPreference$app_pamCnReleaseFactory(PreferenceModule module,
      Provider<Context> contextProvider, Provider<CryptoUtil> cryptoUtilProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ServerPreferences get() {
    // The three providers are queried again on each call; whether they return fresh or shared
    // objects is up to them.
    return provideServerPreference$app_pamCnRelease(module, contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get());
  }

  public static PreferenceModule_ProvideServerPreference$app_pamCnReleaseFactory create(
      PreferenceModule module, Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    return new PreferenceModule_ProvideServerPreference$app_pamCnReleaseFactory(module, contextProvider, cryptoUtilProvider, gsonProvider);
  }

  /**
   * Static entry point that needs no factory. The module's result passes through
   * Preconditions.checkNotNull before it is returned.
   */
  public static ServerPreferences provideServerPreference$app_pamCnRelease(PreferenceModule instance,
      Context context, CryptoUtil cryptoUtil, Gson gson) {
    ServerPreferences preferences = instance.provideServerPreference$app_pamCnRelease(context, cryptoUtil, gson);
    Preconditions.checkNotNull(preferences);
    return preferences;
  }
}
