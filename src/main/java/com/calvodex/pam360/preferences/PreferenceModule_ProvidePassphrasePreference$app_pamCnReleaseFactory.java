/*
 * Supplies PassphrasePreferences by passing a Context, CryptoUtil and Gson from their providers to
 * the PreferenceModule fixed at construction. get() forwards to the static entry point, so a
 * direct caller holding the dependencies gets the same null check as injection. The providers are
 * resolved on every call, in the order context, crypto util, Gson.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class PreferenceModule_ProvidePassphrasePreference$app_pamCnReleaseFactory implements Provider<PassphrasePreferences> {
  /**
   * The module is not wrapped in a Provider; the one module object passed to create is used for
   * every call.
   */
  private final PreferenceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  public PreferenceModule_ProvidePassphrasePreference$app_pamCnReleaseFactory(
      PreferenceModule module, Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public PassphrasePreferences get() {
    // No caching happens here, so any reuse of a PassphrasePreferences object across calls depends
    // on the module method.
    return providePassphrasePreference$app_pamCnRelease(module, contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get());
  }

  public static PreferenceModule_ProvidePassphrasePreference$app_pamCnReleaseFactory create(
      PreferenceModule module, Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    return new PreferenceModule_ProvidePassphrasePreference$app_pamCnReleaseFactory(module, contextProvider, cryptoUtilProvider, gsonProvider);
  }

  /**
   * Static entry point that needs no factory. The module's result passes through
   * Preconditions.checkNotNull before it is returned.
   */
  public static PassphrasePreferences providePassphrasePreference$app_pamCnRelease(
      PreferenceModule instance, Context context, CryptoUtil cryptoUtil, Gson gson) {
    PassphrasePreferences preferences = instance.providePassphrasePreference$app_pamCnRelease(context, cryptoUtil, gson);
    Preconditions.checkNotNull(preferences);
    return preferences;
  }
}
