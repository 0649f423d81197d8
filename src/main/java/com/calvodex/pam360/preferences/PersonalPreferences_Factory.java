/*
 * Creates PersonalPreferences objects from three providers for Context, CryptoUtil and Gson. The
 * static create method and the constructor only keep references. get() resolves all three each
 * time it is called and delegates to newInstance, which invokes the PersonalPreferences
 * constructor, so repeated get() calls never share one instance through this class.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class PersonalPreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  public PersonalPreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
  }

  public static PersonalPreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    return new PersonalPreferences_Factory(contextProvider, cryptoUtilProvider, gsonProvider);
  }

  /**
   * Static and provider-free, for callers holding the three values directly.
   */
  public static PersonalPreferences newInstance(Context context, CryptoUtil cryptoUtil, Gson gson) {
    return new PersonalPreferences(context, cryptoUtil, gson);
  }

  @Override
  public PersonalPreferences get() {
    return newInstance(contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get());
  }
}
