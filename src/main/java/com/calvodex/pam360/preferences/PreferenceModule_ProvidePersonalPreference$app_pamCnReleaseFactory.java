/*
 * Supplies PersonalPreferences from a PreferenceModule and three providers for Context, CryptoUtil
 * and Gson. The constructor and create only store references. Each time get() runs, the
 * dependencies are fetched from their providers and handed to the module through the static entry
 * point.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class PreferenceModule_ProvidePersonalPreference$app_pamCnReleaseFactory implements Provider<PersonalPreferences> {
  /**
   * Every call uses this same module object, since it is stored directly rather than as a
   * Provider.
   */
  private final PreferenceModule module;

  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  public PreferenceModule_ProvidePersonalPreference$app_pamCnReleaseFactory(
      PreferenceModule module, Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public PersonalPreferences get() {
    // Arguments are evaluated left to right, so the context provider is asked first. An exception
    // from it stops the crypto util and Gson providers from being asked.
    return providePersonalPreference$app_pamCnRelease(module, contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get());
  }

  public static PreferenceModule_ProvidePersonalPreference$app_pamCnReleaseFactory create(
      PreferenceModule module, Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    return new PreferenceModule_ProvidePersonalPreference$app_pamCnReleaseFactory(module, contextProvider, cryptoUtilProvider, gsonProvider);
  }

  /**
   * Static entry point that needs no factory. The module's result passes through
   * Preconditions.checkNotNull before it is returned.
   */
  public static PersonalPreferences providePersonalPreference$app_pamCnRelease(
      PreferenceModule instance, Context context, CryptoUtil cryptoUtil, Gson gson) {
    PersonalPreferences preferences = instance.providePersonalPreference$app_pamCnRelease(context, cryptoUtil, gson);
    Preconditions.checkNotNull(preferences);
    return preferences;
  }
}
