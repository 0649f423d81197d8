/*
 * Produces ServerPreferences objects by resolving Context, CryptoUtil and Gson providers and
 * handing the results to the ServerPreferences constructor. get() is the only place the providers
 * are called, going through newInstance, and it constructs a new ServerPreferences on every call.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class ServerPreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * There are no null checks: a null provider is kept as is and fails with NullPointerException
   * only at the first get().
   */
  public ServerPreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
  }

  public static ServerPreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    return new ServerPreferences_Factory(contextProvider, cryptoUtilProvider, gsonProvider);
  }

  public static ServerPreferences newInstance(Context context, CryptoUtil cryptoUtil, Gson gson) {
    return new ServerPreferences(context, cryptoUtil, gson);
  }

  @Override
  public ServerPreferences get() {
    return newInstance(contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get());
  }
}
