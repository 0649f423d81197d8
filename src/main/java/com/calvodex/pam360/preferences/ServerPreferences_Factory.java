package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import javax.inject.Provider;

/**
 * Dependencies stay behind providers until get() is called, so building the factory resolves
 * nothing.
 */
public final class ServerPreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  public ServerPreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
  }

  public static ServerPreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider) {
    return new ServerPreferences_Factory(contextProvider, cryptoUtilProvider);
  }

  public static ServerPreferences newInstance(Context context, CryptoUtil cryptoUtil) {
    return new ServerPreferences(context, cryptoUtil);
  }

  @Override
  public ServerPreferences get() {
    return newInstance(contextProvider.get(), cryptoUtilProvider.get());
  }
}
