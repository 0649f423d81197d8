/*
 * Builds LoginPreferences objects from a Context, a CryptoUtil and a Gson, each taken from its own
 * Provider. The constructor and create only store the three providers. get() then resolves them
 * and hands the values to newInstance, which calls the LoginPreferences constructor, so every
 * get() call yields a new LoginPreferences.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class LoginPreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Providers are only stored here, so a null provider is not detected until get() dereferences
   * it.
   */
  public LoginPreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
  }

  public static LoginPreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    return new LoginPreferences_Factory(contextProvider, cryptoUtilProvider, gsonProvider);
  }

  public static LoginPreferences newInstance(Context context, CryptoUtil cryptoUtil, Gson gson) {
    return new LoginPreferences(context, cryptoUtil, gson);
  }

  @Override
  public LoginPreferences get() {
    return newInstance(contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get());
  }
}
