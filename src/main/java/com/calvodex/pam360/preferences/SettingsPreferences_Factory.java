/*
 * Builds SettingsPreferences objects from a Context, a CryptoUtil and a Gson obtained from three
 * stored providers. The providers are kept untouched until get(), which resolves them in argument
 * order. It passes the values through newInstance to the SettingsPreferences constructor,
 * producing a new object on each call.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

/**
 * Implements the raw Provider type, while get() narrows its return type to SettingsPreferences.
 */
public final class SettingsPreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  public SettingsPreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
  }

  public static SettingsPreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    return new SettingsPreferences_Factory(contextProvider, cryptoUtilProvider, gsonProvider);
  }

  public static SettingsPreferences newInstance(Context context, CryptoUtil cryptoUtil, Gson gson) {
    return new SettingsPreferences(context, cryptoUtil, gson);
  }

  @Override
  public SettingsPreferences get() {
    return newInstance(contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get());
  }
}
