/*
 * Builds UserRolePreferences objects from a Context, a CryptoUtil and a Gson, each held in its own
 * provider. The constructor and create only store these providers. get() resolves them and
 * forwards the values to newInstance, which calls the UserRolePreferences constructor, so every
 * get() yields a separate object.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class UserRolePreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  public UserRolePreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
  }

  public static UserRolePreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    return new UserRolePreferences_Factory(contextProvider, cryptoUtilProvider, gsonProvider);
  }

  public static UserRolePreferences newInstance(Context context, CryptoUtil cryptoUtil, Gson gson) {
    return new UserRolePreferences(context, cryptoUtil, gson);
  }

  @Override
  public UserRolePreferences get() {
    // Providers are asked in the order Context, CryptoUtil, Gson, since Java evaluates arguments
    // left to right.
    return newInstance(contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get());
  }
}
